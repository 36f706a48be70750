/*
 * Stateless helpers that the per-kind converters call. copy builds the new object through dup or
 * deepDupWithName, runs processTopN and then processDatasourceProperty on it, and restores the old
 * instance and display names. setProperty moves a single property by name. processBorder spreads a
 * version 7 box border onto its four sides. processReference walks a subtree and repoints
 * references whose targets lie outside a given root. Each method works only on the objects passed
 * in.
 */
package jet.upgrade;

import java.util.Enumeration;
import java.util.Vector;

import com.mirevo.util.JRLog;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.controls.JetRootable;
import jet.report.JetRptBox;
import jet.report.JetRptDataSource;
import jet.report.JetRptDataSourceProperty;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;

/**
 * The property work shared by the converters to version 8: copying properties by name, moving
 * top-N settings, and fixing what points into the old report tree.
 */
class UpgradeToV8Util {

	/** Copies the properties of from to the properties of the same name that to has. */
	static void copyProperties(JetObject from, JetObject to) {
		JetObject.copyProperties(to, from);
	}

	/** Sets the property of target that has the name of prop to the value of prop. */
	static void setProperty(JetObject target, JetProperty prop) {
		// A null property, a target without a property of that name, or the very same property
		// object leaves the target unchanged.
		if (prop == null)
			return;
		JetProperty to = target.nameToProperty(prop.getName());
		if (to == null || to == prop)
			return;
		try {
			// Reference to reference passes the referred object itself, while every other pairing
			// goes through the unit string form. A failed set is only traced, and the change-by
			// link below is still copied.
			if (to instanceof JetReference && prop instanceof JetReference)
				to.setObject(((JetReference) prop).getValue());
			else
				to.setUnitValue(prop.toUnitString());
		} catch (Exception e) {
			JRLog.trace(6, 6200000, e);
		}
		if (prop.isChangeByOther())
			to.setChangeByObject(prop.getChangeByObject());
	}

	/**
	 * A version 7 box draws a line of BorderWidth on each side whose line is switched on; version 8
	 * reads a width and a colour for each side. A box that has no side width yet gets them from its
	 * lines.
	 */
	static void processBorder(JetRptObject obj) {
		if (!(obj instanceof JetRptBox))
			return;
		JetRptBox box = (JetRptBox) obj;
		// A box without a BorderWidth property, or with a width already on any side, is left
		// alone, so a second run changes nothing.
		if (box.borderWidth == null || box.topBorderWidth.getUnit() != 0 || box.bottomBorderWidth.getUnit() != 0
				|| box.leftBorderWidth.getUnit() != 0 || box.rightBorderWidth.getUnit() != 0)
			return;
		int w = box.borderWidth.getUnit();
		// A zero width leaves no border to spread.
		if (w == 0)
			return;
		// Example: BorderWidth 2 with only the top and left lines on gives top and left widths of
		// 2 and leaves bottom and right at 0. A side colour that is already set wins over
		// BorderColor.
		if (box.top.get() != 0) {
			box.topBorderWidth.setUnitValue(w);
			if (box.topBorderColor.get() == null)
				box.topBorderColor.set(box.borderColor.get());
		}
		if (box.bottom.get() != 0) {
			box.bottomBorderWidth.setUnitValue(w);
			if (box.bottomBorderColor.get() == null)
				box.bottomBorderColor.set(box.borderColor.get());
		}
		if (box.left.get() != 0) {
			box.leftBorderWidth.setUnitValue(w);
			if (box.leftBorderColor.get() == null)
				box.leftBorderColor.set(box.borderColor.get());
		}
		if (box.right.get() != 0) {
			box.rightBorderWidth.setUnitValue(w);
			if (box.rightBorderColor.get() == null)
				box.rightBorderColor.set(box.borderColor.get());
		}
	}

	/**
	 * The alignment of a version 7 object is kept in the same Alignment property in version 8,
	 * which copyProperties has already carried over; nothing is left to convert.
	 */
	static void processAlignment(JetRptObject obj) {
	}

	/**
	 * Points the references of obj and of everything below it that still lead into the old
	 * report at the object of the same name in root's tree (found when the reference is read).
	 */
	static void processReference(JetRootable root, JetRptObject obj) {
		// Breadth-first walk through a queue over obj and every descendant reached through
		// JetContainable.getChildren.
		Vector todo = new Vector();
		todo.addElement(obj);
		while (!todo.isEmpty()) {
			JetObject o = (JetObject) todo.remove(0);
			Enumeration props = o.getProperties().elements();
			while (props.hasMoreElements()) {
				Object p = props.nextElement();
				if (!(p instanceof JetReference))
					continue;
				JetReference ref = (JetReference) p;
				Object target = ref.getValue();
				// Only a reference whose target's root differs from root is changed: it is set to
				// the target's instance name. Non-JetObject values and targets already under root
				// are untouched.
				if (target instanceof JetObject && JetObject.getRoot((JetObject) target) != root)
					ref.set(((JetObject) target).getInstName());
			}
			if (o instanceof JetContainable)
				todo.addAll(((JetContainable) o).getChildren());
		}
	}

	/**
	 * A version 7 group panel keeps top-N in NeedTopN and TopN; version 8 selects the first N
	 * groups through SelectType and SelectN. The old settings are reset once moved.
	 */
	static JetRptObject processTopN(JetRptObject obj) {
		if (obj instanceof JetRptGroupPanel) {
			JetRptGroupPanel gp = (JetRptGroupPanel) obj;
			// Only a panel with NeedTopN on and a SelectType property is changed, and SelectType
			// becomes 1.
			if (gp.needTopN != null && gp.needTopN.get() && gp.selectType != null) {
				gp.selectType.set(new Integer(1));
				// When another object drives TopN, that link moves to SelectN and is cleared on
				// TopN; otherwise the value itself is copied. Example: NeedTopN true and TopN 5
				// give SelectN 5, TopN -1 and NeedTopN false.
				if (gp.topN.isChangeByOther()) {
					gp.selectN.setChangeByObject(gp.topN.getChangeByObject());
					gp.topN.setChangeByObject(null);
				} else {
					gp.selectN.set(gp.topN.get());
				}
				gp.topN.set(-1);
				gp.needTopN.set(false);
			}
		}
		// Always the same object that was passed in, changed or not.
		return obj;
	}

	/**
	 * Version 8 has no report data source: an object takes its data from its data set, so a data
	 * source property that points at one is cleared.
	 */
	static void processDatasourceProperty(JetRptObject obj) {
		Enumeration props = obj.getProperties().elements();
		while (props.hasMoreElements()) {
			Object p = props.nextElement();
			// Only a property whose value is a JetRptDataSource is cleared; a data source property
			// holding anything else stays as it is.
			if (p instanceof JetRptDataSourceProperty
					&& ((JetRptDataSourceProperty) p).getValue() instanceof JetRptDataSource)
				((JetRptDataSourceProperty) p).setObject(null);
		}
	}

	/**
	 * The plain conversion of an object whose class stays in version 8: a copy (with its whole
	 * subtree when deep) with top-N and data source properties converted, under the old name.
	 */
	static JetRptObject copy(JetRptObject oldObj, boolean deep) {
		// deep takes deepDupWithName, subtree included, otherwise dup; the chart and subreport
		// converters pass true.
		JetRptObject newObj = (JetRptObject) (deep ? oldObj.deepDupWithName() : oldObj.dup());
		newObj = processTopN(newObj);
		processDatasourceProperty(newObj);
		// The name is set from oldObj after both conversion steps, and DisplayName gets the same
		// value.
		newObj.setInstNameDirectly(oldObj.getInstName());
		newObj.displayName.set(oldObj.getInstName());
		return newObj;
	}
}
