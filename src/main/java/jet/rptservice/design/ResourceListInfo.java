/*
 * Keeps five separate Vectors, one per resource kind, each starting empty. Add and remove calls
 * change a single list, and each getter returns that same live Vector rather than a copy.
 */
package jet.rptservice.design;

import java.util.Vector;

/**
 * The resources (ResourceNameInfo) a designer can pick from a business view, by kind.
 */
public class ResourceListInfo {

	private Vector dimensions = new Vector();
	private Vector measures = new Vector();
	private Vector detailInfos = new Vector();
	private Vector parameters = new Vector();
	private Vector specialFields = new Vector();

	/**
	 * Nothing checks the info's own type, so the caller must pick the list that matches it; the
	 * same info can also be added twice.
	 */
	public void addDimensions(ResourceNameInfo info) {
		dimensions.addElement(info);
	}

	/**
	 * Vector.removeElement drops only the first entry equal to info by equals, and does nothing if
	 * none matches.
	 */
	public void removeDimensions(ResourceNameInfo info) {
		dimensions.removeElement(info);
	}

	public Vector getDimensions() {
		return dimensions;
	}

	public void addMeasures(ResourceNameInfo info) {
		measures.addElement(info);
	}

	public void removeMeasures(ResourceNameInfo info) {
		measures.removeElement(info);
	}

	public Vector getMeasures() {
		return measures;
	}

	public void addDetailInfo(ResourceNameInfo info) {
		detailInfos.addElement(info);
	}

	public void removeDetailInfo(ResourceNameInfo info) {
		detailInfos.removeElement(info);
	}

	public Vector getDetailInfos() {
		return detailInfos;
	}

	public void addParameters(ResourceNameInfo info) {
		parameters.addElement(info);
	}

	public void removeParameters(ResourceNameInfo info) {
		parameters.removeElement(info);
	}

	public Vector getParameters() {
		return parameters;
	}

	public void addSpecialFiedls(ResourceNameInfo info) {
		specialFields.addElement(info);
	}

	public Vector getSpecialFields() {
		return specialFields;
	}
}
