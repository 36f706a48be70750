/*
 * Lets a splittable field take a splitter and return per-page split pieces.
 */
package jet.rptengine;

import jet.datastream.JRVisiableResult;

public interface SplittableDSField extends SplittableDSComponent {
	public void setSplitter(final JDSFieldSplitter sp);
	public JRVisiableResult getSplittedComponentInPage(int index);
}
