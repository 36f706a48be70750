/*
 * Base class for report data sets: it keeps data-set settings as named properties and stores its
 * richer parts as children of the container. Those children are a columns node, typed filter
 * expressions, record-security objects, a record-security store and DHTML views. Most getters find
 * their part by scanning getChildren(), and most setters replace it there, so the children list is
 * the shared state. Filters are converted between IExpression and the stored JetFilterExpression
 * form with CvIExpression and CvJetExpression. When no universe is set, one is taken from the root
 * report set or report. The connect-to accessors return null or do nothing here.
 */
package jet.reportset;

import com.mirevo.util.JRLog;

import java.util.Vector;

import jet.JResource;
import jet.acl.JetAcl;
import jet.controls.JetBoolean;
import jet.controls.JetColumnName;
import jet.controls.JetCommand;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.controls.JetVector;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.rcdsecurity.JetRecordSecurity;
import jet.rcdsecurity.RcdSecuStore;
import jet.report.JetRptColAttr;
import jet.report.JetRptColumns;
import jet.report.JetRptContainer;
import jet.report.JetRptObject;
import jet.report.dhtmlView.JetRptDHTMLView;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.JetRptTypedFilterExpression;
import jet.report.filter.convert.CvIExpression;
import jet.report.filter.convert.CvJetExpression;
import jet.reportLogic.objectInfo.IExpressionInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.universe.JetUAcl;
import jet.universe.JetUDatabase;
import jet.universe.JetUQueriable;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.exception.SecurityEntryException;

public abstract class JetRptDataSet extends JetRptContainer implements DataSet
{
	public JetNumber recordsPerPage;
	public JetNumber maxPageNumber;
	
	public JetStringList dataDriver;
	public JetNumber maxRecords;
	public JetCommand uQueryEditor;
	public JetCommand rcdSecu;
	
	public JetString functionName;
	public JetString secuName;
	public JetBoolean isAlphabeticOrder;
	
	/**
	 * Explicitly set universe; when null, getCurrentUniverse falls back to the root object.
	 */
	private JetUUniverse universe = null;

	// 存储数据集信息
	JetString catalogName; 
	
	
	JetNumber listType;
	JetNumber listSrc;
	JetVector additionalMappingNames;
	//业务逻辑
	JetString blName;
	
	// 记录复杂资源的版本号
	private int version = 65551;
	
	/**
	 * Marks which properties other objects may not change and picks their editors; maxRecords is
	 * also kept out of persistence.
	 */
	void initEditors()
	{
		dataDriver.setCanChangeByOthers(false);
		
		// Property "Business Logic";
		blName.setEditFlag(2);
		blName.setEditorType(JetProperty.QUERY_EDITOR);
		blName.setCanChangeByOthers(false);
		
		// Property "Function"
		functionName.setEditFlag(2);
		functionName.setEditorType(JetProperty.RECORDDB_EDITOR);
		functionName.setCanChangeByOthers(false);
		
		// Property "SecurityName"
		secuName.setEditFlag(2);
		secuName.setEditorType(JetProperty.SECURITY_EDITOR);
		secuName.setCanChangeByOthers(false);
		
		// MaxRecords应该是transient。
		maxRecords.setTransient(true);
		
		recordsPerPage.setCanChangeByOthers(false);
		maxPageNumber.setCanChangeByOthers(false);		
		maxRecords.setCanChangeByOthers(false);
	}

	public boolean isHDS(){
		return false;
	}

	public void setCurrentUniverse(JetUUniverse value)
	{
		universe = value;
	}
	
	/**
	 * Lookup order: the universe set here, then the root report set's universe, then the universe
	 * of the root report's report set; null if the root is neither.
	 */
	public JetUUniverse getCurrentUniverse()
	{
		if(universe == null)
		{
			JetObject root = JetObject.getRoot(this);
			if(root instanceof JetRptReportSet )
				return ((JetRptReportSet)root).getUniverse();
			else if(root instanceof JetRptReport)
				return ((JetRptReport)root).getReportset().getUniverse();
		}
		return universe;
	}

	public String getUniversePath()
	{
		JetUUniverse u = getCurrentUniverse();
		if(u != null)
			return u.getFilePath();
		else 
			return null;
	}
	
	/**
	 * Without its own catalog name, the data set uses its report set's name, reached as parent
	 * (JetRptDataSets) then grandparent (JetRptReportSet).
	 */
	public String getCatalogName()
	{
		String value = catalogName.get();
		if (value == null)
		{
			value = ((JetRptReportSet)((JetRptDataSets)getParent()).getParent()).getCatalogName();
		}
		return value;
	}

	public void setCatalogName(String value)
	{
		catalogName.set(value);
	}
	
	public void setMappingListType(int i)
	{
		this.listType.set(i);
	}
	
	public int getMappingListType()
	{
		return this.listType.get();
	}

	public void setMappingListSrc(int type)
	{
		this.listSrc.set(type);
	}

	public int getMappingListSrc()
	{
		return this.listSrc.get();
	}

	/**
	 * Duplicates are skipped by an exact, case-sensitive match on a copy of the list, so "abc" and
	 * "ABC" can both be stored.
	 */
	public void addAdditionalMappingName(String name)
	{
		if(!getAdditionalNames().contains(name))
		{
			this.additionalMappingNames.add(name);
		}
	}

	public void deleteAdditionalMappingName(String name)
	{
		this.additionalMappingNames.remove(name);
	}

	public Vector getAdditionalNames()
	{
		return (Vector)this.additionalMappingNames.get().clone();
	}
		
	/**
	 * Example with stored names ["a","b"] where "a" maps to "colA" in the business logic and "b"
	 * has no mapping: the result is ["COLA","B"]. Without business logic the result is just
	 * ["A","B"].
	 */
	public Vector getAdditionMappingNames()
	{
		Vector temp = (Vector)this.additionalMappingNames.get().clone();
		for(int i=0;i<temp.size();i++)
		{
			// Removing and reinserting at index i upper-cases each name in place without changing
			// the order.
			String value = (String)temp.remove(i);
			value = value.toUpperCase();
			temp.add(i,value);
		}
		
		if(!(temp.size()>0))
		{
			return temp;
		}
		else
		{
			if(this.fromBl())
			{
				Vector realValue = new Vector();
				for(int i=0;i<temp.size();i++)
				{
					String refMappingName = this.getRefMappingName((String)temp.elementAt(i));
					if(refMappingName!=null)
					{
						realValue.add(refMappingName.toUpperCase());
					}
					else
					{
						// Only unmapped names are checked for duplicates; mapped names are added
						// even if already present.
						if(!realValue.contains((String)temp.elementAt(i)))
						{
							realValue.add((String)temp.elementAt(i));
						}
					}
				}
				return realValue;
			}
			else
			{	
				return temp;
			}
		}
	}	
	
	/**
	 * The raw names count as business-logic column names only when the data set uses business
	 * logic; otherwise the result is empty.
	 */
	public Vector getAdditionBlColumnNames()
	{
		Vector temp = (Vector)this.additionalMappingNames.get().clone();
		if(!(temp.size()>0))
		{
			return temp;
		}
		else
		{				
			if(this.fromBl())
			{
				return temp;
			}
			else {
				return new Vector();
			}
		}
	}	
	
	/**
	 * Looks up the queriable for this data set's data source and query in the current universe,
	 * then the business-logic node named by the argument. Any failed lookup logs an error and
	 * yields null.
	 */
	public String getRefMappingName(String name)
	{
		String refName = null;
		JetUQueriable queriable = getCurrentUniverse().getQueriableByResourceName(this.getDataSourceName(), this.getQueryName());	
		JBusinessLogic businessLogic = ObjectLogicFactory.getDataSetLogic().getBusinessLogic(queriable);
		if(businessLogic == null)
		{
			JRLog.error(2, 3215006, new String[]{name});
			return refName;
		}
		BLNode b = businessLogic.get(name);
		if(b==null)
		{
			JRLog.error(2, 3215006, new String[]{name});
			return refName;
		}
		int type = b.getElementType();
		// only data element nodes carry a mapping name
		if(type==7
		|| type==4 
		|| type==5)
		{
			refName = ((DataElementInfo)b).getRefMappingName();
		}
		return refName;
	} 
	
	/**
	 * Business logic counts as in use only when blName holds non-blank text; the default null
	 * gives false.
	 */
	public boolean fromBl()
	{
		if(this.blName.get()==null || this.blName.get().trim().length()==0)
		{
			return false;
		}
		return true;
	}

	public java.lang.String getName()
	{
		return getInstName();
	}

	public void setVersion(int version)
	{
		this.version = version;
	}
	
	public int getVersion()
	{
		return this.version;
	}

	/**
	 * Returns the live child list of the columns node, or null when no columns node exists yet.
	 */
	public Vector getResourceAttrs()
	{
		JetRptColumns columns = findColumns();
		
		if(columns != null)
			return columns.getChildren();		
		else
			return null;
	}
	
	/**
	 * Returns the first JetRptColumns child; any later ones are ignored.
	 */
	private JetRptColumns findColumns()
	{
		Vector children = getChildren();
		for(int i = 0; i < children.size(); i ++)
		{
			Object child = children.elementAt(i);
			if(child instanceof JetRptColumns)
			{
				return (JetRptColumns)child;
			}
		}
		
		return null;
	}

	/**
	 * The columns node is created and attached on first use, so callers need not create it.
	 */
	public void addResourceAttr(jet.report.JetRptColAttr attr)
	{
		JetRptColumns columns = findColumns();
		if(columns == null)
		{
			columns = new JetRptColumns();
			add(columns);
		}
		
		columns.add(attr);
	}

	public void removeResourceAttr(JetRptColAttr attr)
	{
		JetRptColumns columns = findColumns();
		if(columns == null)
			return;
		
		columns.remove(attr);
	}

	/**
	 * True only when a columns node exists and holds at least one attribute.
	 */
	public boolean hasDisplayName()
	{
		JetRptColumns columns = findColumns();
		
		Vector children = null ;
		if(columns != null){
			children = columns.getChildren();
		}   
		
        if(children != null && children.size() > 0){
           return true;
        }else{
           return false;
        }
		
	}

	/**
	 * Returns null when the data source has no database or no security name is set. A security
	 * name with no matching ACL resource throws instead.
	 */
	public JetAcl getAcl() throws JSecurityEntryException
	{
		JetAcl acl = null;
		JetUDatabase db = this.getCurrentUniverse().getDatabase(getDataSourceName());
		if(db == null)
			return acl;
		
		String refResName = secuName.get();
		if(refResName == null || refResName.trim().length() == 0)
			return null;

		JetUAcl aclRes = db.getAclByResourceName(refResName);		
		if(aclRes != null)
		{
			acl = aclRes.getAcl();
		}
		else
		{
			throw new JSecurityEntryException(72192, 
				new SecurityEntryException(JResource.getMessage("CAT_SECURITY_NOT_FOUND", refResName)));
		}
		
		return acl;
	}

	/**
	 * Scans from the end, so the last record-security child wins if there are several.
	 */
	public JetRecordSecurity getRecordSecurity()
	{
		Vector children = getChildren();
		for(int i = children.size() - 1 ; i>=0 ; i--)
		{
			JetObject child = (JetObject)children.elementAt(i);
			if(child instanceof JetRecordSecurity)
			{
				return (JetRecordSecurity)child;
			}
		}
		
		return null;
	}

	/**
	 * A function or security name alone counts as record security, even before any child is
	 * checked.
	 */
	public boolean hasRecSec()
	{
		boolean result = false;
		String funcName = functionName.get();
		if(funcName != null && funcName.trim().length()>0)
		{
			result = true;
			return result;
		}
		
		String refResName = secuName.get();//contains aclname
		if(refResName != null && refResName.trim().length()>0)
		{
			result = true;
			return result;
		}
				
		Vector children = getChildren();
		
		int size = children.size();
		if(size<=0)
			return result;
			
		for(int i = 0; i<size ;i++)
		{
			Object child = children.elementAt(i);
			if(child instanceof JetRecordSecurity)
			{
			if(!((JetRecordSecurity)child).isEmpty())
			{
				result = true;
				break;
			}
			else
			{
				children.remove(child);//如果rcdSecu为空的话就把它从list中删除，但是其他动作不做
				// Stepping i and size back after the removal keeps the next child, which slides
				// into slot i, from being skipped.
				i--;
				size--;
			}
			}
		}	
		return result;
	}

	/**
	 * Removes the current record security and attaches the new one only when it is non-null and
	 * non-empty. So null or an empty object clears it, and the old one is returned.
	 */
	public JetRecordSecurity setRcdSecu(JetRecordSecurity rcdSecu)
	{
		Vector children = getChildren();
		// get existed one
		JetRecordSecurity oldChild = getRecordSecurity();
		if(oldChild != null)
			children.remove(oldChild);
		
		if(rcdSecu != null && !rcdSecu.isEmpty())
		{
			children.add(rcdSecu);
			rcdSecu.setParent(this);
		}
		
		return oldChild;			
	}

	public RcdSecuStore getRcdSecuStore()
	{
		Vector children = getChildren();
		for(int i = children.size() - 1 ; i>=0 ; i--)
		{
			JetObject child = (JetObject)children.elementAt(i);
			if(child instanceof RcdSecuStore)
			{
				return (RcdSecuStore)child;
			}
		}
		
		return null;
	}

	/**
	 * Replacing the store also rebuilds the record security from the store's convert() result. A
	 * null or empty store clears both.
	 */
	public RcdSecuStore setRcdSecuStore(RcdSecuStore rcdSecuStore)
	{
		Vector children = getChildren();		
		RcdSecuStore oldRcdSecuStore = getRcdSecuStore();
		if(oldRcdSecuStore != null)
		{
			children.remove(oldRcdSecuStore);
		}
			
		if(rcdSecuStore != null && !rcdSecuStore.isEmpty())
		{
			children.add(rcdSecuStore);
			rcdSecuStore.setParent(this);
			setRcdSecu(rcdSecuStore.convert());
		}
		else 
		{
			setRcdSecu(null);
		}
		return oldRcdSecuStore;
	}

	public java.lang.String getFunc()
	{
		return functionName.get();
	}

	public java.lang.String getSecuName()
	{
		return secuName.get();
	}

	public java.lang.String getDisplayName()
	{
		return displayName.get();
	}

	public void setDisplayName(String value)
	{
		this.displayName.set(value);
	}

	/**
	 * Only the first FILTER-typed child is removed. A null expression leaves the data set with no
	 * filter; otherwise the converted expression is wrapped in a new FILTER child.
	 */
	public void setIExpression(IExpression iExp) throws ConditionException
	{
		CvIExpression cv = new CvIExpression();
		
		// 删除old expression
		Vector fexpressions = findFilterExpressions();
		
		for(int i = 0; i < fexpressions.size(); i ++)
		{
			JetRptTypedFilterExpression exp = (JetRptTypedFilterExpression)fexpressions.elementAt(i);
			if(exp.isSearchedType(JetRptTypedFilterExpression.FILTER))
			{
				ObjectLogicFactory.getBasicComponentLogic().remove(exp);//rm the old one
				break;
			}
		}
		
		// 加入new expression
		if(iExp != null)
		{
			JetRptTypedFilterExpression fexp = new JetRptTypedFilterExpression();
			fexp.setUsedType(JetRptTypedFilterExpression.FILTER);
			ObjectLogicFactory.getBasicComponentLogic().add(fexp, cv.cvIExpresstion(iExp));
			ObjectLogicFactory.getBasicComponentLogic().add(this,fexp);
		}
	}

	/**
	 * Works the same way as setIExpression for the PRE_FILTER slot, but also copies the name,
	 * display name and description from the info.
	 */
	public void setPreIExpression(IExpressionInfo info) throws ConditionException
	{
		CvIExpression cv = new CvIExpression();
		
		// 删除old preExpression
		Vector fexpressions = findFilterExpressions();
		
		for(int i = 0; i < fexpressions.size(); i ++)
		{
			JetRptTypedFilterExpression exp = (JetRptTypedFilterExpression)fexpressions.elementAt(i);
			if(exp.isSearchedType(JetRptTypedFilterExpression.PRE_FILTER))
			{
				ObjectLogicFactory.getBasicComponentLogic().remove(exp);//rm the old one
				break;
			}
		}
		
		// 加入new expression
		if(info != null)
		{
			JetRptTypedFilterExpression fexp = new JetRptTypedFilterExpression();
			fexp.setUsedType(JetRptTypedFilterExpression.PRE_FILTER);
			fexp.name.set(info.getName());
			fexp.displayName.set(info.getDisplayName());
			fexp.description.set(info.getDescription());
			ObjectLogicFactory.getBasicComponentLogic().add(fexp, cv.cvIExpresstion(info.getIExp()));
			ObjectLogicFactory.getBasicComponentLogic().add(this,fexp);
		}
	}

	/**
	 * Collects the typed filters into a separate list, so removing a child while the caller loops
	 * does not shift that loop.
	 */
	private Vector findFilterExpressions()
	{
		Vector fexpressions = new Vector();
		
		Vector children = getChildren();
		for(int i = 0 ; i < children.size(); i ++)
		{
			Object child = children.elementAt(i);
			if(child instanceof JetRptTypedFilterExpression )
			{
				fexpressions.add(child);
			}
		}
		
		return fexpressions;
	}
	
	

	/**
	 * Returns the first FILTER child's expression in its stored form, with no conversion.
	 */
	public JetFilterExpression getFilterExp(){
		Vector children = getChildren();
		for(int i = 0 ; i < children.size(); i ++)
		{
			Object child = children.elementAt(i);
			if(child instanceof JetRptTypedFilterExpression && 
						((JetRptTypedFilterExpression)child).isSearchedType(JetRptTypedFilterExpression.FILTER))
			{
				return ((JetRptTypedFilterExpression)child).getJetFilterExpression();
			}
		}
		
		return null;
	}

	public IExpression getIExpression() throws ConditionException
	{
		return getIExpression(false);
	}

	public IExpression getIExpression(boolean judgeWhetherSubReport) throws ConditionException
	{
		JetFilterExpression exp2 = null;
		Vector children = this.getChildren();
		
		if(children == null)
			return null;
	
		// The loop does not stop at a match, so the last FILTER child is converted when several
		// exist.
		for(int i = 0 ; i < children.size(); i++)
		{
			Object child = children.elementAt(i);
			if(child instanceof JetRptTypedFilterExpression && 
						((JetRptTypedFilterExpression)child).isSearchedType(JetRptTypedFilterExpression.FILTER))
			{
				exp2= ((JetRptTypedFilterExpression)child).getJetFilterExpression();
			}
		}

		if(exp2 != null)
		{
			CvJetExpression temp = new CvJetExpression();
			return temp.cvExpression(this,exp2, judgeWhetherSubReport);
		}
		
		return null;
	}
	
	public IExpression getPreIExpression(boolean judgeWhetherSubReport) throws ConditionException
	{
		JetFilterExpression exp2 = null;
		Vector children = this.getChildren();
		
		if(children == null)
			return null;
	
		for(int i = 0 ; i < children.size(); i++)
		{
			Object child = children.elementAt(i);
			if(child instanceof JetRptTypedFilterExpression && 
						((JetRptTypedFilterExpression)child).isSearchedType(JetRptTypedFilterExpression.PRE_FILTER))
			{
				exp2= ((JetRptTypedFilterExpression)child).getJetFilterExpression();
			}
		}

		if(exp2 != null)
		{
			CvJetExpression temp = new CvJetExpression();
			return temp.cvExpression(this,exp2, judgeWhetherSubReport);
		}
		
		return null;
	}
	
	/**
	 * Takes the last PRE_FILTER child and rebuilds an IExpressionInfo from its stored name,
	 * display name, description and converted expression.
	 */
	public IExpressionInfo getPreIExpressionWithName(boolean judgeWhetherSubReport) throws ConditionException
	{
		JetRptTypedFilterExpression fexp = null;
		Vector children = this.getChildren();
		
		if(children == null)
			return null;
	
		for(int i = 0 ; i < children.size(); i++)
		{
			Object child = children.elementAt(i);
			if(child instanceof JetRptTypedFilterExpression && 
						((JetRptTypedFilterExpression)child).isSearchedType(JetRptTypedFilterExpression.PRE_FILTER))
			{
				fexp = (JetRptTypedFilterExpression)child;
			}
		}

		if(fexp != null)
		{
			IExpressionInfo info = new IExpressionInfo(fexp.name.get());
			CvJetExpression temp = new CvJetExpression();
			info.setIExp(temp.cvExpression(this,fexp.getJetFilterExpression(), judgeWhetherSubReport));	
			info.setDisplayName(fexp.displayName.get());	
			info.setDescription(fexp.description.get());
			return info;
		}
		return null;
	}
	
	public JetFilterExpression getPreFilterExp(){
		Vector children = getChildren();
		for(int i = 0 ; i < children.size(); i ++)
		{
			Object child = children.elementAt(i);
			if(child instanceof JetRptTypedFilterExpression && 
						((JetRptTypedFilterExpression)child).isSearchedType(JetRptTypedFilterExpression.PRE_FILTER))
			{
				return ((JetRptTypedFilterExpression)child).getJetFilterExpression();
			}
		}
		
		return null;
	}

	public Vector getDHTMLViews()
	{
		Vector views = new Vector();
		Object child;
		Vector children = getChildren();
		for(int i = 0; i < children.size(); i++ )
		{
			child = children.elementAt(i);
			if(child instanceof JetRptDHTMLView )
				views.add(child);
		}
		return views;
	}
		
	public void addDHTMLView(JetRptDHTMLView view)
	{
		add(view);
	}
	
	/**
	 * The connect-to accessors here hold no data; subclasses can override them.
	 */
	public java.lang.String getDataSourceName()
	{
		return null;
	}
	
	public void setDataSourceName(java.lang.String dataSourceName)
	{
	}
	
	public void setQueryName(java.lang.String queryName)
	{
	}
	
	public java.lang.String getQueryName()
	{
		return null;
	}

	/**
	 * Returns an empty string, while setBlName and fromBl work on the blName property.
	 */
	public java.lang.String getBlName()
	{
		return "";
	}
	public void setBlName(java.lang.String newBL)
	{
		blName.set(newBL);
	}
	
	public Object getResourceByName(String name)
	{
		return null;
	}
	
	public boolean isAlphabeticOrder()
	{
		return this.isAlphabeticOrder.get();
	}
	public void setAlphabeticOrder(boolean value)
	{
		isAlphabeticOrder.set(value);
	}
	
	/**
	 * Wraps each untyped JetFilterExpression child in a new FILTER-typed filter and attaches that
	 * to this data set.
	 */
	public void afterInit()
	{
		Vector children = getChildren();
		
		if(children == null)
			return;
	
		for(int i = 0 ; i < children.size(); i++)
		{
			Object child = children.elementAt(i);
			if(child instanceof JetFilterExpression )
			{
				JetRptTypedFilterExpression fexp = new JetRptTypedFilterExpression();
				fexp.setUsedType(JetRptTypedFilterExpression.FILTER);
				ObjectLogicFactory.getBasicComponentLogic().add(fexp, ObjectLogicFactory.getBasicComponentLogic().remove((JetRptObject)child));
				ObjectLogicFactory.getBasicComponentLogic().add(this,fexp);
				// Steps back one so the element that moves into this slot after the old child is
				// taken out is examined too.
				i--;
			}
		}
	}
	
	/**
	 * Page and record limits start at -1, alphabetic order starts true and blName starts null, so
	 * fromBl is false until a name is set.
	 */
	public JetRptDataSet()
	{

		recordsPerPage = new JetNumber (this, "RecordsPerPage", -1);
		maxPageNumber = new JetNumber (this, "MaxPageNumber", -1);
		
		dataDriver = new JetStringList(this, "DataDriver");
		maxRecords = new JetNumber (this, "MaxRecords", -1); 
		uQueryEditor = new JetCommand (this, "QueryEditor");
		rcdSecu = new JetCommand (this, "RecordSecurity");
		functionName = new JetColumnName (this, "Function");
		secuName = new JetString (this, "SecurityName");
		isAlphabeticOrder = new JetBoolean (this, "IsAlphabeticOrder", true);
		catalogName = new JetString(this, "CatalogName");
		listType = new JetNumber(this,"SrcListType");
		listSrc = new JetNumber(this,"dataSrc");
		additionalMappingNames = new JetVector(this,"additionalMappingNames");
		blName = new JetString(this, "blName", null);
	}
}
