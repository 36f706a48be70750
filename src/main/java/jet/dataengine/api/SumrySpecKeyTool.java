/*
 * Builds the key by reflection. Two SpecFormulaInfo objects of the same class whose field values
 * render to the same text get the same key, and the class does not need to define equals.
 */
package jet.dataengine.api;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import jet.formula.SpecFormulaInfo;

/**
 * The key of a special grouping (group by range): group levels and summaries whose ranges are
 * set alike share it. It is the kind of range followed by each of its settings, in declaration
 * order, e.g. "SpecFormulaNum(interval=10.0;startPoint=0.0;keepNullGroup=false;otherGroupName=)".
 */
public class SumrySpecKeyTool {

	private SumrySpecKeyTool() {
	}

	/** The key of the range settings, or null for none. */
	public static String getSpecKey(SpecFormulaInfo sfi) {
		if (sfi == null)
			return null;
		StringBuffer sb = new StringBuffer();
		Class c = sfi.getClass();
		// Takes the simple class name; for a name with no dot, lastIndexOf gives -1 and the whole
		// name is kept.
		sb.append(c.getName().substring(c.getName().lastIndexOf('.') + 1)).append('(');
		boolean first = true;
		// Fields of the class itself come before those of each superclass, going up to but not
		// including Object.
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			Field[] fields = c.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				if (Modifier.isStatic(fields[i].getModifiers()))
					continue;
				try {
					fields[i].setAccessible(true);
					if (!first)
						sb.append(';');
					sb.append(fields[i].getName()).append('=').append(fields[i].get(sfi));
					first = false;
				} catch (IllegalAccessException e) {
					// a setting that cannot be read is left out of the key
				}
			}
		}
		return sb.append(')').toString();
	}
}
