/*
 * A report component holding bursting settings: which datasets are split per recipient, where
 * recipients come from (a datasource and query), how bursting key columns pair with recipient
 * columns, and mapping strings for disk, FTP, mail, a server version system and the group, role
 * and user tiers. Each setting is a JetString, JetBoolean or JetVector property bound to this
 * object by name. The same instance serves as both its BurstingSchema and its
 * BurstingRecipientSchema, so both views read the same properties. Getters turn empty mapping
 * strings into null, and each tier getter builds a BurstingRecipientServerInformationImpl from
 * that tier's four properties only when its mapping is set. A static table gives each property
 * name a fixed index.
 */
package jet.report.bursting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.report.JetRptObject;
import jet.reportLogic.objectInfo.bursting.BurstingRecipientSchema;
import jet.reportLogic.objectInfo.bursting.BurstingRecipientServerInformation;
import jet.reportLogic.objectInfo.bursting.BurstingSchema;
import jet.reportLogic.objectInfo.bursting.RecipientMappingIdentifier;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;

public class JetRptBurstingSchema extends JetRptObject implements BurstingSchema, BurstingRecipientSchema{
    /**
     * Names of the datasets bursting applies to; getSharedDataSetNames treats every other dataset
     * the enclosing report uses as shared.
     */
    public JetVector burstingDataSets = new JetVector(this, "BurstingDataSets");

    public JetString recipientDatasourceName = new JetString(this, "RecipientDatasourceName");
    public JetString recipientQueryName = new JetString(this, "RecipientQueryName");
    public JetString recipientMappingDisk = new JetString(this, "RecipientMappingDisk");
    public JetString recipientMappingFTP = new JetString(this, "RecipientMappingFTP");
    public JetString recipientMappingMail = new JetString(this, "RecipientMappingMail");
    public JetString recipientMappingServerVersionSystem = new JetString(this, "RecipientMappingSerVerSys");

    /**
     * Read in parallel with recipientColumns: entry i of each forms one pair in
     * getRecipientMappingIdentifiers, and surplus entries in the longer vector are ignored.
     */
    public JetVector burstingKeyColumns = new JetVector(this, "BurstingKeyColumns");
    public JetVector recipientColumns = new JetVector(this, "RecipientColumns");

    /**
     * Four properties per recipient tier (group here, then role and user), read together by the
     * matching getRecipientServerInformation method.
     */
    public JetString recipientMappingGroup = new JetString(this, "RecipientMappingGroup");
    public JetBoolean userMailGroup = new JetBoolean(this, "UserMailGroup");
    public JetBoolean usePrivateFolderGroup = new JetBoolean(this, "UsePrivateFolderGroup");
    public JetString privateFolderGroup = new JetString(this, "PrivateFolderGroup");

    public JetString recipientMappingRole = new JetString(this, "RecipientMappingRole");
    public JetBoolean userMailRole = new JetBoolean(this, "UserMailRole");
    public JetBoolean usePrivateFolderRole = new JetBoolean(this, "UsePrivateFolderRole");
    public JetString privateFolderRole = new JetString(this, "PrivateFolderRole");

    public JetString recipientMappingUser = new JetString(this, "RecipientMappingUser");
    public JetBoolean userMailUser =  new JetBoolean(this, "UserMailUser");
    public JetBoolean usePrivateFolderUser =  new JetBoolean(this, "UsePrivateFolderUser");
    public JetString privateFolderUser = new JetString(this, "PrivateFolderUser");

    /**
     * The three usePrivateFolder flags and the three column and dataset vectors are not in this
     * list, so their change setting is left as constructed.
     */
    public JetRptBurstingSchema(){
    	//set some parameter can't be changed by other component.
    	
    	 recipientDatasourceName .setCanChangeByOthers(false);
    	 recipientQueryName .setCanChangeByOthers(false);
    	 recipientMappingDisk .setCanChangeByOthers(false);
    	 recipientMappingFTP .setCanChangeByOthers(false);
    	 recipientMappingMail .setCanChangeByOthers(false);
    	 recipientMappingServerVersionSystem .setCanChangeByOthers(false);
    	 
    	 recipientMappingGroup .setCanChangeByOthers(false);
    	 userMailGroup .setCanChangeByOthers(false);
    	 privateFolderGroup .setCanChangeByOthers(false);
    	 
    	 recipientMappingRole .setCanChangeByOthers(false);
    	 userMailRole .setCanChangeByOthers(false);
    	 privateFolderRole .setCanChangeByOthers(false);
    	 
    	 recipientMappingUser .setCanChangeByOthers(false);
    	 userMailUser .setCanChangeByOthers(false);
    	 privateFolderUser .setCanChangeByOthers(false);
    }

    public String[] getBurstingDataSetNames(){
        return burstingDataSets.toStringArray();
    }


    /**
     * Since this object implements both interfaces, the recipient schema is this same instance and
     * shares every property with the bursting schema.
     */
    public BurstingRecipientSchema getBurstingRecipientSchema(){
        return this;
    }

    /**
     * Climbs to the nearest JetRptReport ancestor, asks the report logic for the datasets that
     * report uses, and keeps those whose instance names are not in burstingDataSets, in the order
     * returned. Example: used datasets A, B, C with burstingDataSets [B] gives [A, C]. With no
     * report ancestor the result is an empty array, never null.
     */
    public String[] getSharedDataSetNames(){
        JetObject reportObj = ObjectLogicFactory.getBasicComponentLogic().getAncestorComponentByClass(this,
                "jet.reportset.JetRptReport");
        List sharedDataSetNames=new ArrayList();
        if(reportObj!=null&&reportObj instanceof JetRptReport){
            List usedDataSets=ObjectLogicFactory.getReportLogic().getUsedDataSet((JetRptReport)reportObj);
            for(Iterator iter=usedDataSets.iterator();iter.hasNext();){
                JetRptDataSet dataSet=(JetRptDataSet)iter.next();
                String dataSetName=dataSet.getInstName();
                // Membership is tested with the vector's contains, which compares elements by
                // equals, so only an exact name match marks a dataset as bursting.
                if(!burstingDataSets.get().contains(dataSetName)){
                    sharedDataSetNames.add(dataSetName);
                }
            }
        }

        String[] rt=(String[])sharedDataSetNames.toArray(new String[0]);
        return rt;
    }

    public String getDatasourceName(){
        return recipientDatasourceName.get();
    }

    public String getQueryName(){
        return recipientQueryName.get();
    }

    /**
     * Null and empty both come back as null, so callers need a single check; the FTP, mail and
     * version-system getters below keep the same rule.
     */
    public String getRecipientMappingDisk(){
        String rt=recipientMappingDisk.get();
        if(rt==null || rt.length()==0){
            rt=null;
        }
        return rt;
    }

    public String getRecipientMappingFTP(){
        String rt=recipientMappingFTP.get();
        if(rt==null || rt.length()==0){
            rt=null;
        }
        return rt;
    }

    /**
     * Pairs key and recipient columns by position up to the shorter vector's length, skipping any
     * pair where either side is null or empty. Example: keys [K1, "", K3] with recipients [R1, R2]
     * give one identifier {K1,R1}: index 1 drops for its empty key and K3 has no partner.
     */
    public RecipientMappingIdentifier[]getRecipientMappingIdentifiers(){
        Vector burstingKeyColumns=this.burstingKeyColumns.get();
        Vector recipientColumns=this.recipientColumns.get();
        Vector rtV = new Vector();
        for(int i=0;i<Math.min(burstingKeyColumns.size(),recipientColumns.size());i++){
            // Each element is cast to String, so a non-String entry in either vector throws
            // ClassCastException here.
            String burstingKeyColumn=(String)burstingKeyColumns.get(i);
            String recipientColumn=(String)recipientColumns.get(i);
            if(burstingKeyColumn!=null && burstingKeyColumn.length()>0
                    && recipientColumn!=null && recipientColumn.length()>0){
                RecipientMappingIdentifier rmi = new RecipientMappingIdentifierImpl(burstingKeyColumn, recipientColumn);
                rtV.add(rmi);
            }
        }
        return (RecipientMappingIdentifier[])rtV.toArray(new RecipientMappingIdentifier[0]);
    }

    public String getRecipientMappingMail(){
        String rt=recipientMappingMail.get();
        if(rt==null || rt.length()==0){
            rt=null;
        }
        return rt;
    }

    public String getRecipientMappingServerVersionSystem(){
        String rt=recipientMappingServerVersionSystem.get();
        if(rt==null || rt.length()==0){
            rt=null;
        }
        return rt;
    }

	/**
	 * Returns null when no group mapping is set; otherwise copies the current values of the four
	 * group properties, so later changes to them do not reach the returned object.
	 */
	public BurstingRecipientServerInformation getRecipientServerInformationGroup() {
		BurstingRecipientServerInformation rt = null;
		String rTmp = recipientMappingGroup.get();
		if(rTmp!=null && rTmp.length()!=0){ 
			rt = new BurstingRecipientServerInformationImpl(rTmp, userMailGroup.get(),
                usePrivateFolderGroup.get(), privateFolderGroup.get());
        }
		return rt; 
	}
	
	/**
	 * Same rule as the group tier, reading the four role properties.
	 */
	public BurstingRecipientServerInformation getRecipientServerInformationRole() {
		BurstingRecipientServerInformation rt = null;
		String rTmp = recipientMappingRole.get();
		if(rTmp!=null && rTmp.length()!=0){ 
			rt = new BurstingRecipientServerInformationImpl(rTmp, userMailRole.get(),
                usePrivateFolderRole.get(), privateFolderRole.get());
        }
		return rt; 
	}


	/**
	 * Same rule again, reading the four user properties.
	 */
	public BurstingRecipientServerInformation getRecipientServerInformationUser() {
		BurstingRecipientServerInformation rt = null;
		String rTmp = recipientMappingUser.get();
		if(rTmp!=null && rTmp.length()!=0){ 
			rt = new BurstingRecipientServerInformationImpl(rTmp, userMailUser.get(),
                usePrivateFolderUser.get(), privateFolderUser.get());
        }
		return rt; 
	}

    /**
     * Maps each property name to an index counted from 0 in insertion order, beginning with four
     * names not declared in this class, e.g. BurstingDataSets is 4 and PrivateFolderUser is 21.
     * The three UsePrivateFolder names come last, taking 22 to 24; adding them at the end leaves
     * every earlier index unchanged.
     */
    private final static  HashMap propertyIndexMap=new HashMap(76);
    static{
        int i=0;
        propertyIndexMap.put("AnchorDispValue", new Integer(i++));

        propertyIndexMap.put("TOCAnchor", new Integer(i++));

        propertyIndexMap.put("StyleName", new Integer(i++));

        propertyIndexMap.put("DisplayName", new Integer(i++));

        propertyIndexMap.put("BurstingDataSets", new Integer(i++));

        propertyIndexMap.put("RecipientDatasourceName", new Integer(i++));

        propertyIndexMap.put("RecipientQueryName", new Integer(i++));

        propertyIndexMap.put("RecipientMappingDisk", new Integer(i++));

        propertyIndexMap.put("RecipientMappingFTP", new Integer(i++));

        propertyIndexMap.put("RecipientMappingMail", new Integer(i++));

        propertyIndexMap.put("RecipientMappingSerVerSys", new Integer(i++));

        propertyIndexMap.put("BurstingKeyColumns", new Integer(i++));

        propertyIndexMap.put("RecipientColumns", new Integer(i++));

        propertyIndexMap.put("RecipientMappingGroup", new Integer(i++));

        propertyIndexMap.put("UserMailGroup", new Integer(i++));

        propertyIndexMap.put("PrivateFolderGroup", new Integer(i++));

        propertyIndexMap.put("RecipientMappingRole", new Integer(i++));

        propertyIndexMap.put("UserMailRole", new Integer(i++));

        propertyIndexMap.put("PrivateFolderRole", new Integer(i++));

        propertyIndexMap.put("RecipientMappingUser", new Integer(i++));

        propertyIndexMap.put("UserMailUser", new Integer(i++));

        propertyIndexMap.put("PrivateFolderUser", new Integer(i++));
        
        propertyIndexMap.put("UsePrivateFolderGroup", new Integer(i++));
        propertyIndexMap.put("UsePrivateFolderRole", new Integer(i++));
        propertyIndexMap.put("UsePrivateFolderUser", new Integer(i++));
    }

    /**
     * Hands out the static map itself rather than a copy, so every instance shares one table and a
     * change made through it is seen by all.
     */
    public HashMap getIndecialMap(){
        return propertyIndexMap;
    }

    /**
     * Builds a multi-line summary through the two interface views, which both resolve to this
     * object, so it shows exactly what callers of those interfaces get; unset mappings and tiers
     * print as null.
     */
    public String toString(){
        StringBuffer rt = new StringBuffer();
        rt.append("{BurstingDataSetNames:[");
        BurstingSchema bs = this;
        String[] bursttingDatasetNames = bs.getBurstingDataSetNames();
        for(int i=0; i<bursttingDatasetNames.length; i++){
        	rt.append(bursttingDatasetNames[i]);
        	// Adds a comma only between names, never after the last; the identifier loop below
        	// does the same.
        	if(i<bursttingDatasetNames.length -1 ){
        		rt.append(",");
        	}
        }
        BurstingRecipientSchema recipientSchema = bs.getBurstingRecipientSchema();
        rt.append("]\n BurstingRecipientSchema:{datasource:")
        .append(recipientSchema.getDatasourceName()).append("; query: ")
        .append(recipientSchema.getQueryName()).append(";\n\t RecipientMappingIdentifiers: [");
        RecipientMappingIdentifier[] mappingIdentifiers = recipientSchema.getRecipientMappingIdentifiers();
        for(int i=0; i<mappingIdentifiers.length; i++){
        	rt.append(mappingIdentifiers[i]);
        	if(i<mappingIdentifiers.length -1 ){
        		rt.append(",");
        	}        	
        }
        rt.append("];\n\t disk: ")
        .append(recipientSchema.getRecipientMappingDisk()).append(";\n\t ftp: ")
        .append(recipientSchema.getRecipientMappingFTP()).append(";\n\t mail: ")
        .append(recipientSchema.getRecipientMappingMail()).append(";\n\t version: ")
        .append(recipientSchema.getRecipientMappingServerVersionSystem()).append(";\n\t group: ")
        .append(recipientSchema.getRecipientServerInformationGroup()).append(";\n\t role: ")
        .append(recipientSchema.getRecipientServerInformationRole()).append(";\n\t user: ")
        .append(recipientSchema.getRecipientServerInformationUser()).append("}}");
        
        return rt.toString();
    }

	/**
	 * Returns false on every call, whatever the property values.
	 */
	public boolean canBeBrowse() {
		return false;
	}
}
