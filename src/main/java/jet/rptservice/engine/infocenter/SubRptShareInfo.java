/*
 * Pairs an integer key with a sub-report set name and a sub-report name to describe one shared
 * sub-report; SubRptShareInfoSet uses equals to detect the same sub-report appearing twice.
 */
package jet.rptservice.engine.infocenter;

public class SubRptShareInfo
{
    private int subRptKey;
    private String subRptSetName;
    private String subRptName;

    public SubRptShareInfo(int subRptKey, String subRptSetName, String subRptName)
    {
        this.subRptKey = subRptKey;
        this.subRptSetName = subRptSetName;
        this.subRptName = subRptName;
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        SubRptShareInfo sub = (SubRptShareInfo)o;
        // Only the two names decide equality, and the key is ignored, so entries with different
        // keys but the same names count as duplicates. This object's names are dereferenced, so
        // they must be non-null.
        return this.subRptSetName.equals(sub.subRptSetName) &&
                this.subRptName.equals(sub.subRptName);
    }

    public int hashCode()
    {
        // Falls back to the identity hash only when both names are null.
        if (this.subRptSetName == null && this.subRptName == null)
            return super.hashCode();

        int hc = 0;
        if (this.subRptSetName != null) hc = this.subRptSetName.hashCode();
        if (this.subRptName != null) hc += this.subRptName.hashCode();

        return hc;
    }

    public int getSubRptKey()
    {
        return this.subRptKey;
    }

    public String getSubRptSetName()
    {
        return this.subRptSetName;
    }

    public String getSubRptName()
    {
        return this.subRptName;
    }
}
