/*
 * Walks a group tree depth-first and renders it either as an XML file or as an HTML table on a
 * stream. Both renderers keep a stack of open groups: fetching from the current group yields a
 * record, a nested group, which is pushed and becomes current, or a group end, which pops the
 * stack and resumes fetching from the enclosing group. The walk stops when the popped group was
 * the last on the stack, which is the root. travelGroupTree performs a similar walk by group type
 * without producing output.
 */
package jet.dataengine8.util;

import java.io.File;
import java.io.PrintStream;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jet.connect.DbValue;
import jet.connect.Record;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.groupengine.GroupEnd;
import jet.formula.FormulaQueue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A helper class used to display GroupTree. This class implements a serial of layoutGroupTree() 
 * for caller to travel a GroupTree completely. At present, this class support traveling from 
 * root group to the tail group.
 */
public class GroupTreeDisplayer {
	/**
	 * Traverses a entire GroupTree from root group to the end group.
	 */
	public static void layoutGroupTree(JGroupQuery query, Group root, String outPutFile) throws DSException {
		outPut(query.getFormulaQueue(), root, outPutFile);
	}

	/**
	 * Traverses a entire GroupTree from root group to the end group.
	 */
	public static void layoutGroupTree(JHDSQuery query, Group root, String outPutFile) throws Exception {
		outPut(query.getFormulaQueue(), root, outPutFile);
	}
	
	/**
	 * Traverses a entire GroupTree from root group to the end group and writes it as XML to the given file.
	 */
	public static void outPut(FormulaQueue queue, Group root, String outPutFile) throws DSException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			Node parent = null;

			String groupAlias = "Group";
			String recordAlias = "Record";
			String valueAlias = "Value";
			
			// The root is pushed on the first pass through the loop, so the stack depth matches
			// the nesting of the current parent element.
			Stack<Group> stack = new Stack<Group>();
			Group group = null;
			Object obj = root;
			
			parent = doc.createElement(groupAlias);
			doc.appendChild(parent);
			
			// A null root fails this test, leaving a document with only the outer Group element.
			if (obj instanceof Group) {
				while (true) {
					if (obj instanceof Record) {
						Element element = doc.createElement(recordAlias);
						element.setAttribute("position", String.valueOf(((JRecord) obj).getPosition()));
						parent.appendChild(element);

					} else if (obj instanceof GroupEnd) {
						// Popping and then finding the stack empty means the root has ended;
						// otherwise the enclosing group becomes current and the parent element
						// moves up one level to match.
						if (stack.size() <= 0) {
							break;
						}
						stack.pop();
						if (stack.size() <= 0) {
							break;
						}
						
						group = stack.peek();
						if (parent != null) {
							parent = parent.getParentNode();
						}
					} else {
						group = (Group) obj;
						stack.push(group);
						DbValue value = group.getGroupValue();
						String groupValue;
						if (value == null) {
							groupValue = "Report";
						} else {
							groupValue = group.getGroupValue().toString();
						}

						Element element = doc.createElement(groupAlias);
						DbValue[] values = group.getGroupLevelValues();
						// Each level value is appended as two spaces, the column name, ' = ' and
						// the value, so a group value A with one level value for column C equal to
						// 5 becomes 'A  C = 5'.
						for (int i = 0; values != null && i < values.length; i++) {
							DbValue v = values[i];
							groupValue += "  " + v.getColDesc().getColName() + " = " + v.toString();
						}
						
						element.setAttribute(valueAlias, groupValue);
						parent.appendChild(element);
    					parent = element;
					}

					obj = group.fetch();
				}
			}

			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			DOMSource source = new DOMSource(doc);

			StreamResult result = new StreamResult(new File(outPutFile));

			// A Transformer created without a stylesheet copies the DOM unchanged, so this writes
			// the tree as XML to outPutFile.
			trans.transform(source, result);
		} catch (ParserConfigurationException e) {
			// Both builder and transform failures are wrapped in a DSException with code 0.
			throw new DSException(0, e);
		} catch (TransformerException e) {
			throw new DSException(0, e);
		}
	}
	/**
	 * Traverses a entire GroupTree from root group to the end group. Display group values and records as table.
	 */
	public static void layoutGroupTree(Group root,PrintStream out) {
		out.println("<html>");
		
		out.println("<body>");
		writeHtmlTable(root, out);
		out.println("</body>");

		out.println("</html>");
	}
	
	static void writeHtmlTable(Group root,PrintStream out){
		if (root == null) {
			return;
		}

		out.println("<table border='1'>");

		Stack<Group> stack = new Stack<Group>();
		Object obj = root;
		Group group = null;
		while (true) {
			if (obj instanceof JRecord) {
				out.println("<tr>");
				JRecord record = ((JRecord) obj);
				// Cells are read from index 1 through columnCount - 1, so cell 0 is never written;
				// with 4 columns, cells 1, 2 and 3 become table cells.
				int c = record.columnCount()-1;
				for(int i=0;i<c;i++){
					out.println("<td>" + record.getCell(i+1) + "</td>");
				}
				out.println("</tr>");
				obj = group.fetch();
			} else if (obj instanceof GroupEnd) {
				if (stack.size() <= 0) {
					break;
				}
				stack.pop();
				
				if (stack.size() <= 0) {
					break;
				}
				
				group = stack.peek();
				obj = group.fetch();
			} else {
				group = (Group) obj;
				stack.push(group);

				DbValue value = group.getGroupValue();

				String groupValue;
				if (value == null) {
					groupValue = "Report";
				} else {
					groupValue = group.getGroupValue().toString();
				}

				out.println("<tr>");
				out.print("<td>");
				out.print(groupValue);
				out.print("</td>");

				out.println("</tr>");

				obj = group.fetch();
			}
		}
		out.println("</table>");
	}

	public void travelGroupTree(Group root) {
		Object obj = root;
		Stack<Group> stack = new Stack<Group>();
		Group group = root;
		
		while (group != null) {
			// Case 0 descends into a child group, case 1 reads records while obj is non-null and
			// then takes the next group from the stack top, and case 2 pops the stack and
			// continues from the new top; the method returns once the stack is empty.
			switch (group.getGroupType()) {
			case 0:
				stack.push(group);
				group = group.fetchGroup();
				break;
			case 1:
				while (obj != null) {
					obj = group.fetchRecord();
				}
				if (stack.size() > 0) {
					group = stack.peek().fetchGroup();
				} else {
					return;
				}
				break;
			case 2:
				if (stack.size() > 0) {
					stack.pop();
				}
				if (stack.size() > 0) {
					group = stack.peek().fetchGroup();
				} else {
					return;
				}
				break;
			}
		}
	}
}
