/*
 * Marks as shared the SubReportInfo of every sub report that stands in more than one band.
 * initSubRptShareInfo walks the report's objects and groups an entry for each sub report by its
 * enclosing section. It drops the pseudo-shared entries of each band, merges the bands into one
 * set, then flags each entry that occurs more than once. Counting uses a HashMap, so which entries
 * count as equal rests on SubRptShareInfo's equals and hashCode.
 */
package jet.rptservice.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Iterator;

import jet.controls.JetObject;
import jet.report.JetRptSection;
import jet.report.JetRptSubReport;
import jet.reportset.JetRptReport;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.engine.infocenter.SubReportInfo;
import jet.rptservice.engine.infocenter.SubRptShareInfo;
import jet.rptservice.engine.infocenter.SubRptShareInfoSet;
import jet.util.TreeIterater;

/**
 * Works out which sub reports of a report view can share one engine: a sub report (report set
 * and report name) that stands in more than one band. Two equal sub reports in the same band are
 * not shared (pseudo sharing); they are dropped from the sharing.
 */
public class SubRptShareTool {

	public SubRptShareTool() {
	}

	/**
	 * Marks the SubReportInfo of every shared sub report of the report as shared; the view
	 * center's sub-report info map must be set up.
	 */
	public void initSubRptShareInfo(JetRptReport report, ReportViewCenter viewCenter) {
		// the sub reports of each band, bands in tree order
		LinkedHashMap bands = new LinkedHashMap();
		// The loop ends when next returns null.
		TreeIterater it = new TreeIterater(report, false);
		JetObject child = (JetObject) it.next();
		while (child != null) {
			if (child instanceof JetRptSubReport) {
				JetRptSubReport subRpt = (JetRptSubReport) child;
				// The band is the nearest JetRptSection above the sub report's parent; a sub
				// report outside every section is grouped under the report itself.
				Object band = JetObject.getAncestor((JetObject) subRpt.getParent(), JetRptSection.class);
				Object key = band == null ? (Object) report : band;
				SubRptShareInfoSet bandSet = (SubRptShareInfoSet) bands.get(key);
				// Each entry is built from the sub report object's hashCode, its report set and
				// its report name.
				SubRptShareInfoSet one = new SubRptShareInfoSet(new SubRptShareInfo(subRpt.hashCode(),
						subRpt.reportSet.get(), subRpt.report.get()));
				// The first sub report of a band starts the band's set; a later one joins through
				// uniteInABand, whose result replaces the stored set.
				bands.put(key, bandSet == null ? one : bandSet.uniteInABand(one));
			}
			child = (JetObject) it.next();
		}

		// Starts empty, so the first band merges into nothing.
		SubRptShareInfoSet all = new SubRptShareInfoSet();
		for (Iterator i = bands.values().iterator(); i.hasNext();) {
			SubRptShareInfoSet bandSet = (SubRptShareInfoSet) i.next();
			// Copies that repeat only inside this band are dropped before merging, so they cannot
			// make an entry look shared.
			bandSet.removePseudShareInfos();
			all = all.unitAmongBands(bandSet);
		}

		// shared: equal to another entry, which then stands in another band
		SubRptShareInfo[] infos = all.getAllSubRptShareInfos();
		// Example: report X in bands 1 and 2 gives two equal entries, count 2, and both are
		// marked; X only in band 1 gives count 1 and stays unshared.
		HashMap counts = new HashMap();
		for (int i = 0; i < infos.length; i++) {
			Integer n = (Integer) counts.get(infos[i]);
			counts.put(infos[i], new Integer(n == null ? 1 : n.intValue() + 1));
		}
		for (int i = 0; i < infos.length; i++) {
			if (((Integer) counts.get(infos[i])).intValue() > 1) {
				SubReportInfo info = viewCenter.getSubRptInfo(infos[i].getSubRptKey());
				// An entry whose key has no info in the view center is skipped.
				if (info != null) {
					info.setShare(true);
				}
			}
		}
	}
}
