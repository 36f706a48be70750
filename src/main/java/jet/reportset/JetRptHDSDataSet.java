package jet.reportset;

import com.mirevo.jdbc.txt.StringTokenizer;

import guitools.tree.SimpleTreeNode;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.universe.JetUDatabase;
import jet.universe.JetUFormula;
import jet.universe.JetUHDSField;
import jet.universe.JetUHDSTable;
import jet.universe.JetUHDSWhereFormula;
import jet.universe.JetUHierDataSource;
import jet.universe.JetUUniverse;
import jet.util.HashVector;

public class JetRptHDSDataSet extends JetRptDataSet {
    
    
    public String toString() {
    	StringBuffer buf = new StringBuffer();
    	buf.append("{ InstName: ").append(getInstName());
        buf.append(", type: ").append(getMappingListType());
    	buf.append(", catalogName: ").append(getCatalogName());
    	buf.append(", dsName: ").append(getDsName());
    	buf.append(", queryName: ").append(getQueryName()).append(" }");
    	return buf.toString();
    }							
	// candidate delimiters, tried from the last one backwards
	static final char[] DELIMITER_CHARS = {'\''
							 , '|'	//Pipe
							 , '/'	//slash
							 , '\\' //backslash
							 , ','
							 , ';'
							 , ':'
							 , '`'	//Grave accent mark								 
							 };

    JetString dsNameProp;
    JetString queryNameProp;
       
     
    private Vector roots = new Vector(1);
  
	private Vector conditionList = new Vector(1);
	private Hashtable fieldMap = new Hashtable();
	
	private Hashtable tableAliases = new Hashtable();

	private Vector groups;
     
     public JetVector tables;  
     public JetVector fields; 
     public JetString formulaName; 
     public JetVector oldconditions;  
     public JetString oldexpr;
     public JetString oldfmlname;
    
	public JetString delim1;
	public JetString delim2;
    
    public JetString formulaNames;

	public JetRptHDSDataSet() { 
		initProperties();
		setMappingListSrc(3);
		super.initEditors();	
	}
     

	public void setMappingListSrc(int iSrcType) {
		super.setMappingListSrc(3);
	}

	public void setMappingListType(int iListType) {
		super.setMappingListType(1);
	}
     
	public boolean isHDS() {
		return true;
	}

	public String getDsName() {
		return dsNameProp.get();
	}
	public void setDsName(String dsName) {
		dsNameProp.set(dsName);
	}

	public String getQueryName() {
		return queryNameProp.get();
	}
	public void setQueryName(String queryName) {
		queryNameProp.set(queryName);
	}

	public Object getResourceByName(String name) {
			return getCurrentUniverse().getResourceByName(dsNameProp.get(), name);
	}

	public void setRoots(Vector r) {
		roots = r;
		fillTabsAndFlds();
	}

	public Hashtable getFields(){
		return fieldMap;
	}

	public Vector getRoots() {
	  loadTabsAndFlds();
	  return roots;
	}
	
	public static void disSelTable(Vector subNodes){	   
	  if(subNodes == null) return;
	  int size = subNodes.size();
	  for(int i = 0;i<size;i++){
	  	SimpleTreeNode sn = ((SimpleTreeNode)subNodes.elementAt(i));
	  	Object o = sn.getData();
	  	if(o instanceof JetUHDSField) sn.setSelectable(true);
	  	else sn.setSelectable(false);
	  	Vector subSubNodes = sn.getSubNodes();	
	  	disSelTable(subSubNodes);
	  }
	}
	  
	public static void disableParent(Vector subNodes){	
		if(subNodes == null || subNodes.size() == 0) return;
		  for(int i=0; i<subNodes.size(); i++){
			SimpleTreeNode sn = (SimpleTreeNode)subNodes.elementAt(i);
			if(sn != null){			
				Vector subsubNodes = sn.getSubNodes();
				int size = subsubNodes.size();
				if(subsubNodes == null || (size == 0  && !(sn.getData() instanceof JetUHDSTable))){
					sn.setSelectable(true);
				}
				else{
					sn.setSelectable(false);
					disableParent(sn.getSubNodes());				 
				}
			}
		  }		
	}
	
	public static void disableIncludeSub(SimpleTreeNode parentNode){
		if(parentNode == null) return;
		parentNode.setSelectable(false);
		Vector subNodes = parentNode.getSubNodes();
		if(subNodes == null || subNodes.size() == 0) return;
		for(int i=0;i<subNodes.size();i++) disableIncludeSub((SimpleTreeNode)subNodes.elementAt(i));
	}
	public static void disableIncludeSub(Vector subNodes){
		if(subNodes == null || subNodes.size() < 1) return;
		for(int i=0; i<subNodes.size(); i++){
		  Object o = subNodes.elementAt(i);
		  if(o instanceof SimpleTreeNode ) disableIncludeSub((SimpleTreeNode)o);
		  else continue;		  
		}
	}
	 
	public Vector getGroups() {
		if (groups == null || groups.size() == 0) {
			groups = new Vector();
			Vector path = null;
			for (int i=0; i<roots.size(); i++) {
				SimpleTreeNode node = (SimpleTreeNode)roots.elementAt(i);
				int kind = classifyNode(node);
				if (kind > 0) {
					if (kind == 3) {                
						Vector tableNodes = node.getSubNodes();
						boolean hasAttrib = false;
						for (int j=0;j<tableNodes.size(); j++){
							JetUHDSTable t = (JetUHDSTable)((SimpleTreeNode)tableNodes.elementAt(j)).getData();
							if (t.isAttrib()) {
								path = new Vector();
								SimpleTreeNode fieldNode = findFieldNode((SimpleTreeNode)tableNodes.elementAt(j));
								groups.addElement(path);
								hasAttrib = true;
								break;
							}                   
						}
						for(int m=0;m<tableNodes.size();m++){
							int result = classifyNode((SimpleTreeNode)tableNodes.elementAt(m));
							if (!(((SimpleTreeNode)tableNodes.elementAt(m)).getData() instanceof JetUHDSTable) || result <= 0) continue;
							path = new Vector();
							if(result==2){
								String aLastTable = ((JetUHDSTable)((SimpleTreeNode)tableNodes.elementAt(m)).getData()).getFullName();
								path.addElement(aLastTable);
								groups.addElement(path);
							}
							else{
								if(hasAttrib) path = (Vector)groups.elementAt(0);
								collectPaths(path, (SimpleTreeNode)tableNodes.elementAt(m));		
								if(!hasAttrib)groups.addElement(path);
							}
						}
						
					} else {
						path = new Vector();
						collectPaths(path, (SimpleTreeNode)roots.elementAt(i));				
											
						groups.addElement(path);
					}
				} 
			}
		}
		return groups;
	}
  
 	private SimpleTreeNode findFieldNode(SimpleTreeNode tableNode) {
    	SimpleTreeNode field = null;
    	Vector subNodes = tableNode.getSubNodes();    	
    	for (int i=0; i<subNodes.size(); i++) {
    		if (((SimpleTreeNode)subNodes.elementAt(i)).getData() instanceof JetUHDSField) {
    			field = (SimpleTreeNode)subNodes.elementAt(i);
    		}
    	}
    	if (field == null) {
    		for (int i=0; i<subNodes.size() && field == null; i++) {
				field = findFieldNode((SimpleTreeNode)subNodes.elementAt(i));
    		}
    	}
	    return field;
    }
    

	// 0: not a grouping table, 1: has sub tables, 2: last table, 3: has sub tables but no fields
	private int classifyNode(SimpleTreeNode node) {
		int status = 0;
		boolean bSub = false;
		if (node != null && node.getData() instanceof JetUHDSTable) {
			Vector subNodes = node.getSubNodes();
			for (int j=0; j<subNodes.size(); j++) {
				SimpleTreeNode sub = (SimpleTreeNode)subNodes.elementAt(j); 
				if (sub.getData() instanceof JetUHDSTable && !((JetUHDSTable)sub.getData()).isAttrib()) {
					bSub = true;
					break;
				}
			}
			if (!((JetUHDSTable)node.getData()).isAttrib()) {
				//node is not attrib
				if (bSub) {
					status = 1;
				} else if (subNodes.size() > 0) {
					status = 2;
				}
			}
			boolean bField = false;
			boolean bTable = false;
			
			for (int j=0; j<subNodes.size(); j++) {
				SimpleTreeNode sub = (SimpleTreeNode)subNodes.elementAt(j); 
				
				if (sub.getData() instanceof JetUHDSField) bField = true;
				else if (sub.getData() instanceof JetUHDSTable) bTable = true;
				
			}
			if (!bField && status == 1) status = 3;
		}
		return status;
	}
	
	private void collectPaths(Vector path, SimpleTreeNode node) {
		boolean hasField = false;
		Vector alternatives = new Vector(5);
		Vector subNodes = node.getSubNodes();
		int size = subNodes.size();
		
		int result = classifyNode(node);
		if(result == 2){
			path.addElement(((JetUHDSTable)node.getData()).getFullName());
			return;
		}
		if(result > 0){
			for (int j=0; j<size; j++) {
				SimpleTreeNode tabNode = (SimpleTreeNode)subNodes.elementAt(j);
				if(result == 1 && (tabNode.getData() instanceof JetUHDSField) && !hasField){
					hasField = true;
					break;
				}
			}
			if(result == 3){
				boolean hasAttr = false;
				for(int m=0;m<subNodes.size();m++){
					JetUHDSTable t = (JetUHDSTable)((SimpleTreeNode)subNodes.elementAt(m)).getData();
					if(t.isAttrib()){
						hasAttr = true;
						hasField = hasAttr;
						SimpleTreeNode fieldNode = findFieldNode((SimpleTreeNode)subNodes.elementAt(m));	
						break;				
					}
				}
			}		
			for (int i=0; i<size; i++) {
				SimpleTreeNode tabNode = (SimpleTreeNode)subNodes.elementAt(i);
				int kindNode = classifyNode(tabNode);
				if(kindNode == 1){
					SimpleTreeNode parentNode = tabNode;
					if(classifyNode(node) == 3){
						if(groupMode(subNodes) == 2){
							Vector<SimpleTreeNode> p = new Vector<SimpleTreeNode>();
							collectPaths(p, parentNode);
							path.addElement(p);
						}else if(groupMode(subNodes) == 3){
							Vector<SimpleTreeNode> p = new Vector<SimpleTreeNode>();
							collectPaths(p, parentNode);
							for( int k = 0; k < p.size(); k++ )
								path.addElement(p.elementAt(k));
						} 						
						else{
							collectPaths(path, parentNode);
						}					
					}
					else{
						Vector p = new Vector();
						collectPaths(p, parentNode);	
						 path.addElement(p);	
					}
				}
				else if(kindNode == 2){
					String lastTable = ((JetUHDSTable)tabNode.getData()).getFullName();
					path.addElement(lastTable);
				}
				else if(kindNode == 3){
					Vector ps = tabNode.getSubNodes();
					Vector pss=new Vector();
					boolean bAnchor = false;
					for(int j=0;j<ps.size();j++){
						if (((SimpleTreeNode)ps.elementAt(j)).getData() instanceof JetUHDSTable) {
							JetUHDSTable table = (JetUHDSTable)((SimpleTreeNode)ps.elementAt(j)).getData();
							if(table.isAttrib()) bAnchor = true;
							else pss.add(ps.elementAt(j));
						}
					}
					if(bAnchor && pss.size()>0){
						Vector vFile = new Vector();
						SimpleTreeNode fileNode = findFieldNode(tabNode);
						path.addElement(vFile);
						path = vFile;
					}
					for(int k=0; k<ps.size(); k++) {   
						SimpleTreeNode pNode = (SimpleTreeNode)ps.elementAt(k);
						if (pNode.getData() instanceof JetUHDSTable) {
							if(groupMode(subNodes) == 2){
								Vector subPath = new Vector();
								collectPaths(subPath, pNode);
								path.addElement(subPath);
							}
							else if(groupMode(subNodes) == 3){
								Vector subPath = new Vector();
								collectPaths(subPath, pNode);
								boolean flag = false;
								if(0 < subPath.size()) flag = true;
								if(!flag){
									for( int m = 0; m < subPath.size(); m++ )
										path.addElement(subPath.elementAt(m));
								}
								else path.addElement(subPath);
							}
							else collectPaths(path , pNode);
						}
					}				
				}
			}
			return;
		}		
	}

    private int groupMode(Vector subNodes){
		int result = 0;
		int withsub = 0;
		int total = 0;
		int leaves = 0;
		for(int i = 0; i < subNodes.size(); i++){
			SimpleTreeNode c = (SimpleTreeNode)subNodes.elementAt(i);
			int res = classifyNode(c);
			if(res == 1 || res == 3){
				withsub++;
				total++;
			}
			else if(res == 2)
				total++;
		}
		if(withsub > 1) result = 2;
		else if(withsub > 0 ){
			if(total < 1) result = 0;
			else result = 3;
		}
		else{
			if(total > 1) result = 1;
			else result = 0;
		}
		return result;
	}
	
    public Vector getGroupOptions() {
        Vector groupOptions = new Vector();
        SimpleTreeNode r = ((SimpleTreeNode)roots.elementAt(0));
        int rootStatus = classifyNode(r);
      if (rootStatus == 1 || rootStatus == 3) { 
      	if (rootStatus == 3) {
      		Vector subNodes = r.getSubNodes();
      		for (int i=0; i<subNodes.size(); i++) {
      			if (((JetUHDSTable)((SimpleTreeNode)subNodes.elementAt(i)).getData()).isAttrib()) {
                    SimpleTreeNode fieldNode = findFieldNode((SimpleTreeNode)subNodes.elementAt(i));                   
                    break;
                }
      		}
      	}
      	collectGroupOptions(groupOptions, ((SimpleTreeNode)roots.elementAt(0)));
      }
      return groupOptions;
    }
    
    private void collectGroupOptions(Vector options, SimpleTreeNode root) {
        Vector alternatives = new Vector(5);
        Vector subNodes = root.getSubNodes();
        boolean hasField = false;
        int size = subNodes.size();
        int status;
        SimpleTreeNode tabNode;
		for (int i=0; i<size; i++) {
			tabNode = (SimpleTreeNode)subNodes.elementAt(i);
            if ((tabNode.getData() instanceof JetUHDSField) && !hasField) hasField = true;
            status = classifyNode(tabNode);
            if (status == 1 || status == 3) {
            	if (status == 3) {
					for(int j=0; j<subNodes.size(); j++){
						if (!hasField && ((SimpleTreeNode)subNodes.elementAt(j)).getData() instanceof JetUHDSTable){
							JetUHDSTable table = (JetUHDSTable)((SimpleTreeNode)subNodes.elementAt(j)).getData();
							if (table.isAttrib()) {
								SimpleTreeNode fn = findFieldNode((SimpleTreeNode)subNodes.elementAt(j));
								hasField = true;
								break;
							}
						}
					}           
            	}
            	collectGroupOptions(options, tabNode);
            } 
            
        }
    }
 
public void fillTabsAndFlds() {
	this.tables.clear();
	this.fields.clear();
    fillTabsAndFlds(roots,"");
    Vector v1 = tables.get();
    Vector v2 = fields.get();
    
    Vector v = new Vector();
	for (int i=0; i<v1.size(); i++) {
		v.addElement((String)v1.elementAt(i));
	}
	for (int i=0; i<v2.size(); i++) {
		v.addElement((String)v2.elementAt(i));
	}
	
	delim1.set(""+(getHDSDelim(v))[0]);
	delim2.set(""+(getHDSDelim(v))[1]);
	applyDelimiters();
	
}

public void fillTabsAndFlds(Vector nodes, String prefix){
	if (nodes == null) return;
	int L = nodes.size();
	for(int i=0; i<L; i++){
		SimpleTreeNode node = (SimpleTreeNode)nodes.elementAt(i);
		String strTreeName;
		if (prefix.equals("")) {
			  strTreeName = node.getText();
		} else {
			  strTreeName = prefix + "" + '\u0005' + node.getText();
		}	
		
		if(node.getData() instanceof JetUHDSTable ) {
			String strTabName = ((JetUHDSTable)node.getData()).getFullName();
			tables.add(strTreeName + "" + '\u0006' + strTabName);
		}
		if(node.getData() instanceof JetUHDSField ) {
			String strFldName = ((JetUHDSField)node.getData()).getFullName();		
			fields.add(strTreeName + "" + '\u0006' + strFldName);
		}
		Vector subNodes = node.getSubNodes();
		if(subNodes != null && subNodes.size() > 0) {
			fillTabsAndFlds(subNodes, strTreeName);
		}
	}
}

    public void loadTabsAndFlds(){	
	 roots.removeAllElements();
	 
	 Vector tabPaths = tables.get();
	 Vector fldPaths = fields.get();

	 if ((tabPaths == null && fldPaths == null)
	   || (tabPaths.size() < 1 && fldPaths.size() < 1)
	   || (tabPaths == null && fldPaths.size() < 1)
	   || (tabPaths.size() < 0 && fldPaths == null)
	    ) return;

	 JetUHierDataSource hds = (JetUHierDataSource)getCurrentUniverse().getQueriableByResourceName(getDsName(), getQueryName());
	 SimpleTreeNode root = new SimpleTreeNode(null, hds.toString(), hds);

	 roots.add(root);
	String keyPart = ""; 
	String valuePart = "";
	for (int i=0; i<tabPaths.size(); i++) {
		String pair = (String)tabPaths.elementAt(i);
		keyPart = splitToken(pair)[0];
         valuePart = splitToken(pair)[1];
         String parentPath = splitDelim(keyPart)[0];
         String key = splitDelim(keyPart)[1];
		 String aPath = pathPart(valuePart,false);
		JetUHDSTable table = hds.findTablebyName(aPath);
         SimpleTreeNode n = null;
         String name = key;
         if(table instanceof JetUHierDataSource) {
        	n = new SimpleTreeNode(null, name, (JetUHierDataSource)table);        	        	
	     } 
		else if(table instanceof JetUHDSTable) {
			n = new SimpleTreeNode(null, name, table);	
			JetUHDSTable t = table;			
			String aPathName = t.fullName.get();
			 if (t.isAttrib()) {
			 	tableAliases.put(aPathName, aPathName.substring(0, aPathName.lastIndexOf('.')));
			 }
			 else {				
				String alias = findAliasFor(aPathName);
				if(alias != null)
					tableAliases.put(t.fullName.get(), alias);
			 }
		} else continue;
		 for (int j=0; j<roots.size(); j++) {
		    SimpleTreeNode root2 = (SimpleTreeNode)roots.elementAt(j);
			attachNode(root2, n, parentPath, false);
		 }
	}

	for (int i=0; i<fldPaths.size(); i++) {
		String pair = (String)fldPaths.elementAt(i);
		
		String name = splitToken(pair)[0];
         valuePart = splitToken(pair)[1];
         String tbFldName = valuePart.substring(0, valuePart.lastIndexOf('.'));
         if (tableAliases.get(tbFldName) != null) {
			tbFldName = (String)tableAliases.get(tbFldName);
         }
         
         String delim = delim2.get();
         if (delim.trim().length() == 0)
         	delim = "\u0006";
         fieldMap.put(name.substring(name.lastIndexOf(delim)+1), tbFldName);         
		
		 String tabPath = splitDelim(name)[0];
		 String fieldName = splitDelim(name)[1];

         String fldPathPart = pathPart(valuePart,true);
		 
		JetUHDSTable table = (tabPath.equals(hds.toString()))?
			hds:hds.findTablebyName(fldPathPart);
		 JetUHDSField fld = null;
		 if (table != null) {
			fld = table.getFieldByPathString(valuePart);
		 }
         SimpleTreeNode n = null;
         if(fld instanceof JetUHDSField) {
      		n = new SimpleTreeNode(null, fieldName, fld);	
		} else continue;

		for (int j=0; j<roots.size(); j++) {
			SimpleTreeNode root2 = (SimpleTreeNode)roots.elementAt(j);
			attachNode(root2, n, tabPath, true);
		}			 
	}
}

	private String findAliasFor(String fullName) {
		String result = null;
		Enumeration e = tableAliases.keys();
		while (e.hasMoreElements()) {
			String temp = (String)e.nextElement();
			if (fullName.equals(temp) || fullName.startsWith(temp + ".")) {
				result = (String)tableAliases.get(temp);
			}
		}
		return result;
	}

	private String[] splitDelim(String path) {
		String delim_value = delim2.get();
		if(delim_value.trim().length() == 0) delim_value = "\u0006";
		String [] result = {"", ""};
		int idx = path.lastIndexOf(delim_value);
		if (idx < 0) {
			result[0] = "";
			result[1] = path;
		} else if (idx == 0) {
			result[0] = "";
			result[1] = path.substring(idx+1);
		} else {
			result[0] = path.substring(0, idx);
			result[1] = path.substring(idx+1);
		}
		

		return result;
	}

	private void attachNode(SimpleTreeNode root, SimpleTreeNode node, String parentPath, 
				boolean leaf) {
		if (root == null) return;
		Vector subNodes = root.getSubNodes();
		if (pathOf(root).equals(parentPath)) {
			int idx = -1;
			if (leaf && subNodes != null) {
				for (int i=0; i<subNodes.size(); i++) {
					SimpleTreeNode n = (SimpleTreeNode)subNodes.elementAt(i);
					if (n.getData() instanceof JetUHDSTable) {
						idx = i;
						break;
					}
				}
			}
			root.insert(node, idx);	
			node.setParent(root);	
							
		} else {
			if (subNodes == null || subNodes.size() == 0) return;
			int L = subNodes.size();	
			for (int i=0; i<L; i++) {
				SimpleTreeNode sub = (SimpleTreeNode)subNodes.elementAt(i);
				attachNode(sub, node, parentPath, leaf);
			}		
		}
	}
	
	private String pathOf(SimpleTreeNode node) {
		String result = node.getText();
		SimpleTreeNode parent = node.getParent();
		while (parent != null) {
			result = parent.getText() + delim2.get() + result;
			parent = parent.getParent();
		}
		return result;
	}

	private String[] splitToken(String st) {
		StringTokenizer stk = null;
		
		String delim_value = delim1.get();
		
		if(delim_value.trim().length() == 0){
			stk = new StringTokenizer(st, "\u0006");
		}
		else stk = new StringTokenizer(st, delim1.get());
		String[] res = {"", ""}; int i=0;
		while (stk.hasMoreTokens() && i<=1) {
			res[i++] = stk.nextToken();
		}
		return res;
	}
	
	//------------- for Define Conditions
	public void setFmlName(){
		formulaName.set("_WHEREFORMULA" + "@" + String.valueOf(System.currentTimeMillis()));
	}
	public void setFmlName(String fmlN){
		formulaName.set(fmlN);
	}
	public void setOldFmlName(String fmlN){
		oldfmlname.set(fmlN);
	}
	public void setOldExpr(String expr){
		oldexpr.set(expr);
	}
	public String getOldFmlName(){		
		return oldfmlname.get();
	}
	public String getOldExpr(){
		return oldexpr.get();
	}

	public void loadConditions() {
		if (conditionList == null) conditionList = new Vector();
		else conditionList.removeAllElements();
		
		JetUUniverse univ = getCurrentUniverse();
		if (univ == null) return;
		JetUDatabase db = univ.getDatabase(getDsName());
		JetUFormula fml = null;
		if (db != null) {
			fml = db.getFormulaByResourceName(formulaName.get());
			conditionsLoaded = true;
		}
		if (fml != null && fml instanceof JetUHDSWhereFormula) {
			 conditionList = ((JetUHDSWhereFormula)fml).getConditions();
		} else {
			 setFmlName(null);
		}	
	}

	public Hashtable getFormulas() {

		String formulasAsStr = this.formulaNames.get();

		Hashtable result = new Hashtable();
		if(formulasAsStr == null || formulasAsStr.length() <= 0 ) return result;
		
		StringTokenizer stk = new StringTokenizer(formulasAsStr, delim1.get());
				
		while(stk.hasMoreTokens()){
			
			String st = stk.nextToken();
			int idx = st.indexOf(delim2.get());
			
			result.put(st.substring(0, idx), st.substring(idx + 1));
		}
		return result;
		
	}

	
	public void setConditions(Vector v) {
		this.conditionList = v;
	}

	public Vector getConditions() {
		if (!conditionsLoaded) {
			loadConditions();
			conditionsLoaded = true;
		}	

		return conditionList;
	}

	private String pathPart(String fullName, boolean isField) {
		String result = "";
		int idx1 = fullName.indexOf(".");
		int idx2 = fullName.lastIndexOf(".");
		
		
		if (isField) {
			if (idx1 >= 0 && idx2 >= 0) {
				
				if(idx1 == idx2) {
					
					result = fullName.substring(0, idx1);
				}
				
				else 
					result = fullName.substring(idx1+1, idx2);
			}
		} 
		
		else {
			if (idx1 <= 0 && idx2 <= 0) 
				result = fullName;
			else 
				result = fullName.substring(idx1+1);
		}
		
		return result;
	}	
    
		 
	public boolean isValidGrp(Vector grp) {
		if (grp == null || grp.size() == 0) return false;
    	else return true;		
	}

	private boolean conditionsLoaded = false;
	
	public Vector getSelFields() {
		Vector v = new Vector();
		
		SimpleTreeNode root = null;
		if (roots.size() > 0) {
			root = (SimpleTreeNode)roots.elementAt(0);
			collectSelFields(v, root);
		}
			
		return v;
	}
	
	private void collectSelFields(Vector result, SimpleTreeNode node){
		if(node == null) return;
		Vector subNodes = node.getSubNodes();	
		if(subNodes == null) return;	
		int sn_size = subNodes.size();
		for(int i=0; i<sn_size; i++){			
			SimpleTreeNode sub = (SimpleTreeNode)subNodes.elementAt(i);
			
			if(sub.getData() instanceof JetUHDSField) {
				String temp = sub.getText();
				result.addElement(sub.getText());
			}
				if(sub.getData() instanceof JetUHDSTable) {
					collectSelFields(result, sub);
			}
		
		}
	}

	public Vector getBranchs() {
		Vector result = new Vector();
		SimpleTreeNode root = null;
		
		if (roots.size() == 0) roots = getRoots();
		if (roots.size() == 0) return result;
		
		root = (SimpleTreeNode)roots.elementAt(0);
		collectBranches(result, root);
			
		return result;
	}
	
	private void collectBranches(Vector result, SimpleTreeNode node){
		if(node == null) return;
		Vector subNodes = node.getSubNodes();	
		if(subNodes == null) return;	
		boolean isLeaf = true;
		int sn_size = subNodes.size();
		for(int i=0; i<sn_size; i++){			
			SimpleTreeNode sub = (SimpleTreeNode)subNodes.elementAt(i);
			
			if(sub.getData() instanceof JetUHDSTable && 
					!((JetUHDSTable)sub.getData()).isAttrib()){
					collectBranches(result, sub);
					isLeaf = false;
			}
		}
		if(!isLeaf || (node.getData() instanceof JetUHDSField)) return;
		String fullName = ((JetUHDSTable)node.getData()).getFullName();
		if(!result.contains(fullName)) result.addElement(fullName);
	}
    
    public Vector getUsingTabs() {
    	Vector v = tables.get();
        Vector result = null;

		if (v != null && v.size() != 0) {
			result = new Vector();
			for (int i=0; i<v.size(); i++) {
				result.add(splitToken((String)v.elementAt(i))[1]);
			}
		}
		return result;
    }

	public void setConditionNull(){
		setFmlName(null);
		setOldFmlName(null);
		setOldExpr(null);
		oldconditions.clear();
	}

	public void setOldCondition(JetUHDSWhereFormula fml){
		setOldFmlName(formulaName.get());
		setOldExpr(fml.getExpression());
		oldconditions.set((Vector)fml.conditions.get().clone());
	}

	// picks two delimiters that occur in none of the given strings
	public static char[] getHDSDelim(Vector v) {
		char[] result = new char[2];
		int found = 0;
		for (int i = DELIMITER_CHARS.length - 1; i >= 0; i--) {
			char c = DELIMITER_CHARS[i];
			int idx = -1;
			for (int j = 0; j < v.size() && idx == -1; j++) {
				idx = ((String)v.elementAt(j)).indexOf(c);
			}
			if (idx == -1) {
				result[found] = c;
				if (++found >= 2) return result;
			}
		}
		result[0] = DELIMITER_CHARS[6];
		result[1] = DELIMITER_CHARS[7];
		return result;
	}

	public static void replaceChar(JetVector v, char oldChar, char newChar) {
		v.set(v.toString().replace(oldChar, newChar));
	}

	private void applyDelimiters() {
		replaceChar(tables, '\u0006', delim1.get().charAt(0));
		replaceChar(tables, '\u0005', delim2.get().charAt(0));
		replaceChar(fields, '\u0006', delim1.get().charAt(0));
		replaceChar(fields, '\u0005', delim2.get().charAt(0));
	}



    private static final HashMap propertyIndexes = new HashMap(29);
	
    public HashMap getIndecialMap() { return propertyIndexes;}	
	private void initProperties() {
	    dsNameProp = new JetString(this, "dsName");
	    queryNameProp = new JetString(this, "queryName");
	     	
		tables = new JetVector(this , "HDSTables");
		fields = new JetVector(this , "HDSFields");
	//-------Define Conditions
		formulaName = new JetString(this , "FormularName");
		oldconditions = new JetVector(this , "OldConditions");
		oldexpr = new JetString(this , "OldExpression");
		oldfmlname = new JetString(this , "OldFormulaName");
		   
		delim1 = new JetString(this , "Delimiter1");
		delim2 = new JetString(this , "Delimiter2");
 		formulaNames = new JetString(this , "FormulaNames");
 		
//--------begin set attributes of JetString
		queryNameProp.setEditFlag(2);
		queryNameProp.setEditorType(JetProperty.QUERY_EDITOR);
		queryNameProp.setCanChangeByOthers(false);
		dsNameProp.setEditFlag(2);
		dsNameProp.setEditorType(JetProperty.DATASOURCE_EDITOR);
 		dsNameProp.setCanChangeByOthers(false);
//--------end set attributes of JetString
  	 }

	public void afterInit() {}

	private static final HashVector propertyGroups;
    
	static{
	    int indexCount = 0;	
	    
	    propertyIndexes.put("OldFormulaName", new Integer(indexCount++));
	    propertyIndexes.put("AnchorDispValue", new Integer(indexCount++));
		propertyIndexes.put("FormularName", new Integer(indexCount++));
		propertyIndexes.put("DataDriver", new Integer(indexCount++));
		propertyIndexes.put("StyleName", new Integer(indexCount++));
		propertyIndexes.put("FormulaNames", new Integer(indexCount++));
		propertyIndexes.put("HDSTables", new Integer(indexCount++));
		propertyIndexes.put("dsName", new Integer(indexCount++));
		propertyIndexes.put("blName", new Integer(indexCount++));
		propertyIndexes.put("dataSrc", new Integer(indexCount++));
		propertyIndexes.put("HDSFields", new Integer(indexCount++));
		propertyIndexes.put("MaxRecords", new Integer(indexCount++));
		propertyIndexes.put("Function", new Integer(indexCount++));
		propertyIndexes.put("OldConditions", new Integer(indexCount++));
		propertyIndexes.put("RecordSecurity", new Integer(indexCount++));
		propertyIndexes.put("QueryEditor", new Integer(indexCount++));
		propertyIndexes.put("TOCAnchor", new Integer(indexCount++));
		propertyIndexes.put("RecordsPerPage", new Integer(indexCount++));
		propertyIndexes.put("SrcListType", new Integer(indexCount++));
		propertyIndexes.put("OldExpression", new Integer(indexCount++));
		propertyIndexes.put("CatalogName", new Integer(indexCount++));
		propertyIndexes.put("Delimiter2", new Integer(indexCount++));
		propertyIndexes.put("queryName", new Integer(indexCount++));
		propertyIndexes.put("SecurityName", new Integer(indexCount++));
		propertyIndexes.put("Delimiter1", new Integer(indexCount++));
		propertyIndexes.put("MaxPageNumber", new Integer(indexCount++));
		propertyIndexes.put("DisplayName", new Integer(indexCount++));
		propertyIndexes.put("IsAlphabeticOrder", new Integer(indexCount++));
        propertyIndexes.put("additionalMappingNames", new Integer(indexCount++));
		propertyGroups = new HashVector(3);
		Vector vec = null;
		
		String groupName = "Others";
		vec = new Vector(5);
		vec.add("QueryEditor");
		vec.add("DataDriver");
		vec.add("MaxRecords");
		vec.add("queryName");
		vec.add("dsName");
		propertyGroups.put(groupName, vec);
		
		groupName = "Security";
		vec = new Vector(3);
		vec.add("RecordSecurity");
		vec.add("Function");
		vec.add("SecurityName");
		propertyGroups.put(groupName, vec);
		
		groupName = "DataBuffer";
		vec = new Vector(2);
		vec.add("RecordsPerPage");
		vec.add("MaxPageNumber");
		propertyGroups.put(groupName, vec);
    }
    
	public HashVector getPropGrpsDesc() {
		return bEditable ? propertyGroups : null;
	}

	
	public String getInstancePrefix(){ 
		return "HDSDataSet";
	} 

	// This method can return FormulaNames or the Formula
	// with the same name.
	public Hashtable getFormulaWheres() {
		if (getBranchs().size()==1) {
			Hashtable result = new Hashtable();
			if(this.formulaName != null){
				String formula =this.formulaName.toString();
				if(formula.length() > 0)
				     result.put(formula,getBranchs().elementAt(0));
			}
			return result;

		} else {
			return getFormulas();

		}
	}


	public String getDataSourceName() {
		return getDsName();
	}

	public void setDataSourceName(String val) {
		setDsName(val);
	}
	
}
