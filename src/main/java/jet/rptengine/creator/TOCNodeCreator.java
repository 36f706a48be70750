/*
 * Fills TOCNode entries in three steps. creatorTocNode makes an entry from static template
 * properties; setTOCNodeProperties ties it to a laid-out result; dealWithFormulaCTOC applies the
 * field-bound properties for a record. Each returns quietly on null input.
 */
package jet.rptengine.creator;

import jet.controls.JetBoolean;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSContainer;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.TOCNode;
import jet.report.JRObjectTemplate;
import jet.util.Propertiable;

/**
 * Makes the table-of-contents entries of report objects: an entry for an object whose TOCAnchor is
 * set, and its page, position, anchor and text once its result is laid out.
 */
public class TOCNodeCreator
{
	/**
	 * An entry for an object whose TOCAnchor is set (not bound to a field), showing its
	 * AnchorDispValue, or its name when that is empty; null when the object is no TOC anchor.
	 */
	public static TOCNode creatorTocNode(JRObjectTemplate obj)
	{
		if (obj == null)
			return null;
		Propertiable anchor = obj.getPropertyByName("TOCAnchor");
		// A missing property, or one that is not a JetBoolean, counts as false.
		if (!(anchor instanceof JetBoolean) || !((JetBoolean)anchor).get())
			return null;
		TOCNode node = new TOCNode();
		node.setTocAnchor(true);
		node.setObjType(obj.getObjectType());
		String name = obj.getInstName();
		node.setValue(name);
		Propertiable disp = obj.getPropertyByName("AnchorDispValue");
		// A field-bound display value is not read here, since no record is at hand. Example: an
		// empty display value on an object named Sales1 shows Sales1.
		String text = disp == null || disp.isChangeByOther() || disp.getObject() == null ? "" : disp.getObject().toString();
		node.setNodeDisplayValue(text.length() > 0 ? text : name);
		return node;
	}

	/**
	 * Ties the entry to the laid-out result: its page (a negative page keeps the one it has), its
	 * position, and its anchor, the parent entry's anchor followed by the object's name, which the
	 * result carries too.
	 */
	public static void setTOCNodeProperties(JRObjectResult res, int page, TOCNode node, JRecord rec)
	{
		if (!(res instanceof JRVisiableResult) || node == null)
			return;
		JRVisiableResult result = (JRVisiableResult)res;
		if (page >= 0)
			node.setPage(page);
		node.setXY(result.getX(), result.getY());
		node.setDSObject(result);
		if (node.getObjType() == 0)
			node.setObjType(result.getObjectType());
		// The anchor is built once and kept. Example: parent anchor Report1 and object Table1 give
		// Report1Table1; with no parent anchor it is Table1, and a null template leaves only the
		// parent's anchor.
		if (node.getAnchor() == null) {
			JRObjectTemplate template = (JRObjectTemplate)result.getTemplate();
			String own = template == null ? "" : template.getInstName();
			String parent = node.getParent() instanceof TOCNode ? ((TOCNode)node.getParent()).getAnchor() : null;
			node.setAnchor(parent == null ? own : parent + own);
		}
		// A result keeps its own anchor if it has one; only a missing one takes the entry's.
		if (result.getAnchor() == null)
			result.setAnchor(node.getAnchor());
		if (node.getValue() == null)
			node.setValue(node.getAnchor());
	}

	/**
	 * A container whose TOCAnchor or AnchorDispValue is bound to a field takes them from the
	 * record: the entry stays an anchor only when the value is true, and shows the bound text.
	 */
	public static void dealWithFormulaCTOC(TOCNode tocNode, DSContainer container, JRecord rec)
	{
		if (tocNode == null || container == null || container.getTemplate() == null)
			return;
		JRObjectTemplate template = (JRObjectTemplate)container.getTemplate();
		Propertiable anchor = template.getPropertyByName("TOCAnchor");
		if (anchor != null && anchor.isChangeByOther()) {
			Propertiable p = container.getPropertyByName("TOCAnchor", rec);
			// Anything other than a true JetBoolean turns the anchor off, so a field can hide the
			// entry for a record.
			tocNode.setTocAnchor(p instanceof JetBoolean && ((JetBoolean)p).get());
		}
		Propertiable disp = template.getPropertyByName("AnchorDispValue");
		if (disp != null && disp.isChangeByOther()) {
			Propertiable p = container.getPropertyByName("AnchorDispValue", rec);
			// An empty bound text keeps the display value the entry already has.
			if (p != null && p.getObject() != null && p.getObject().toString().length() > 0)
				tocNode.setNodeDisplayValue(p.getObject().toString());
		}
	}
}
