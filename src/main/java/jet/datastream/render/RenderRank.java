/*
 * Draws a result as the picture of the rank its numeric value falls in. resolve runs once, on the
 * first call to getSourceImage, getAlt or getImageRankTitle: it finds the rank renderer through
 * the result's template mode, starts from its defaults, and takes the path, name and title of the
 * first range that holds the value. The picture is then loaded from that path alone; without a
 * rank renderer all three stay as they were.
 */
package jet.datastream.render;

import jet.controls.JetProperty;
import jet.controls.JetVector;
import jet.datastream.JRVisiableResult;
import jet.report.JRObjectTemplate;
import jet.report.mode.JetRptMode;
import jet.report.mode.renderer.JetRptRankRender;

/**
 * A result shown as a rank image: the value is looked up in the rank renderer's ranges (minimum
 * and maximum, both included, entry by entry), and the image, name (alternate text) and title of
 * the first range that holds it are shown; a value in no range shows the defaults.
 */
public class RenderRank extends RenderImage
{
	protected String imageRankTitle;
	/**
	 * Set before the work starts, so a value or template changed later is not looked at again.
	 */
	private boolean resolved;

	public RenderRank(JRVisiableResult parent)
	{
		super(parent);
	}

	/** The title of the rank image shown. */
	public String getImageRankTitle()
	{
		resolve();
		return imageRankTitle;
	}

	public String getAlt()
	{
		resolve();
		return alt;
	}

	public java.awt.Image getSourceImage()
	{
		resolve();
		return source;
	}

	private void resolve()
	{
		if (resolved)
			return;
		resolved = true;
		JetRptRankRender rank = getRankRender();
		if (rank == null)
			return;
		// Defaults are taken first; a matching range replaces them entry by entry.
		String path = rank.getDefaultImagepath();
		alt = rank.getDefaultName();
		JetProperty p = rank.nameToProperty("DefaultTitle");
		imageRankTitle = p == null ? null : String.valueOf(p.getObject());
		String[] titles = null;
		p = rank.nameToProperty("ImageTitleVector");
		if (p instanceof JetVector)
			titles = ((JetVector)p).toStringArray();
		double value;
		try {
			value = Double.parseDouble(getText().trim());
		} catch (NumberFormatException e) {
			// A non-numeric value shows the default picture; with no result passed, loadImage only
			// reads a file or URL.
			source = loadImage(null, path);
			return;
		}
		String[] mins = rank.getMinValVectorList();
		String[] maxs = rank.getMaxValVectorList();
		String[] paths = rank.getImagePathVectorList();
		String[] names = rank.getNameVectorList();
		// Ranges are checked in order up to the shorter of the minimum and maximum lists, and the
		// first match wins when ranges overlap. Example: minimums [0, 50], maximums [49, 100],
		// value 75 picks the second range; value 49.5 matches none.
		for (int i = 0; i < mins.length && i < maxs.length; i++) {
			try {
				if (value >= Double.parseDouble(mins[i].trim()) && value <= Double.parseDouble(maxs[i].trim())) {
					// A range with no path, name or title of its own keeps the default for it.
					if (i < paths.length)
						path = paths[i];
					if (i < names.length)
						alt = names[i];
					if (titles != null && i < titles.length)
						imageRankTitle = titles[i];
					break;
				}
			} catch (NumberFormatException e) {
				// a range that is not numeric holds nothing
			}
		}
		source = loadImage(null, path);
	}

	private JetRptRankRender getRankRender()
	{
		// Only a JRObjectTemplate whose mode's current renderer is a rank renderer gives one.
		if (parent == null || !(parent.getTemplate() instanceof JRObjectTemplate))
			return null;
		JetRptMode mode = ((JRObjectTemplate)parent.getTemplate()).getJetRptMode();
		if (mode != null && mode.getCurrentRender() instanceof JetRptRankRender)
			return (JetRptRankRender)mode.getCurrentRender();
		return null;
	}
}
