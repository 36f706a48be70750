/*
 * Holds one of two kinds of seek data: each constructor fills one field and leaves the other null,
 * so the other getter returns null.
 */
package jet.rptservice.design.masterdetail;

import jet.dataengine.api.group.MSInfo;

public class SeekInfo
{
    private MSInfo headerFooterInfo = null;
    private SeekInfoForDetail detailInfo = null;

    public SeekInfo(MSInfo info)
    {
        this.headerFooterInfo = info;
    }

    public SeekInfo(SeekInfoForDetail detailInfo)
    {
        this.detailInfo = detailInfo;
    }

    public MSInfo getHeaderFooterInfo()
    {
        return this.headerFooterInfo;
    }

    public SeekInfoForDetail getDetailInfo()
    {
        return this.detailInfo;
    }

    public String toString()
    {
        // Both fields are printed, an unset one as "null", e.g. "hfInfo: null dInfo: ..." for a
        // detail-only instance.
        String text = "hfInfo: " + this.headerFooterInfo;
        text = text + " dInfo: " + this.detailInfo;
        return text;
    }
}
