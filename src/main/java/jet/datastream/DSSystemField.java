/*
 * Derives, formats and lays out the values of report system fields: record numbers, print dates
 * and times, page numbers, page-of-page text and query record totals. getValue returns the stored
 * dbValue or, when that is empty, derives one in computeValue by walking up the container tree to
 * a section, page, subreport or body. getText and getPreviousText pass the value through
 * formatValue, and getText then applies data mapping and encoding conversion. Page-of-page strings
 * come from splitFormat and parsePageNOfM. For field types 17 and 18, a negative stored value
 * carries a query ID that readQueryID decodes, resolveTotalRecords replaces with the
 * communicator's total, and ensureValue writes back when no total is known.
 */
package jet.datastream;

import com.mirevo.datatypes.DataTypeUtils;
import com.mirevo.util.JRLog;

import guitools.Painter;
import guitools.toolkit.Unit;

import java.awt.Font;
import java.awt.Graphics;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbArray;
import jet.connect.DbChar;
import jet.connect.DbDate;
import jet.connect.DbInteger;
import jet.connect.DbTime;
import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.render.Render;
import jet.datastream.render.RenderUtil;
import jet.naming.PropertyNameConstant;
import jet.util.Containable;
import jet.util.Converter;
import jet.util.DbValueFormat;
import jet.util.FontSets;
import jet.util.JFieldValueNLSManager;
import jet.util.Propertiable;
import jet.util.ReportFormat;
import jet.util.UpdLFString;
import jet.util.VersionControlable;

public class DSSystemField extends DSOtherField implements SystemVariableConstants {

    //variable to store query ID
    protected int queryID = -1;
    /**
     * Set only by ensureValue when no total could be resolved; it is copied by dup and makes
     * getValue re-resolve on every call.
     */
    private boolean forced = false;
    /** The value the field had on the record before; getPreviousText shows it. */
    protected DbValue previousValue = null;
    /**
     * The paragraph whose size a render in a paragraph takes; none is given, so such a render is
     * made as elsewhere.
     */
    private JRVisiableResult paragraphBounds = null;

    /**
     * Leaves dbValue unset, so getValue derives the value from the field type until one is stored.
     */
    public DSSystemField() {
    }


    public DSSystemField(DbValue value) {
        // The given value is kept as is; getValue computes a replacement only if it is null or
        // isNull.
        dbValue = value;
    }

    /**
     * resolve system field from template
     */
    private DbValue computeValue() {

        // Returns null for any field type not handled below, which makes getValue fall back to the
        // stored dbValue.
        int fieldType;
        DbValue out = null;

        // The type code comes from the template for this field, not from the value, so a field can
        // change kind without a new value.
        fieldType = getTemplate().getFieldType(this);

        // Type 8 walks up the containers until one decides the number; for example, a section with
        // recordIndex 12 inside a subreport whose first record is 10 yields 2.
        if (fieldType == 8) {
            out = new DbInteger(DbValue.INTEGER_DESC);
            int rec = 0;
            DSContainer container = (DSContainer) getParent();

            while (true) {
                if (container instanceof DSSection) {
                    rec = ((DSSection) container).recordIndex;
                    // inside a subreport the record index is relative to its first record
                    Containable sParent = ((DSSection) container).getParent();
                    if (sParent instanceof DSSubReport) {
                        rec -= ((DSSubReport) sParent).getBegRecord();
                    }
                    break;
                } else if (container instanceof DSParagraph ||
                        container instanceof DSTextBox ||
                        container instanceof DSTabular ||
                        container instanceof DSTabularCell) {
                    // A paragraph, text box or tabular whose dataInherit is false restarts
                    // numbering at 1; when it is true the walk continues to the next parent.
                    if (!((Boolean) container.getPropertyByName("dataInherit").getObject()).
                            booleanValue()) {
                        rec = 1;
                        break;
                    }
                } else if (container instanceof DSTableCell) {
                    // A table cell takes the index from its own record, not from the enclosing
                    // section.
                    rec = ((DSTableCell) container).getRecord().getRecordIndex();
                    break;
                } else if (container.getObjectType() == 262177) {
                    // reached the report body
                    rec = 1;
                    break;
                }

                // Each pass moves one level up; the loop ends only through one of the breaks
                // above.
                container = (DSContainer) container.getParent();
            }

            ((DbInteger) out).set(rec);
            return out;
        }

        // Type 2 yields a DbDate from the print date of the section's sub stream, or of the body's
        // sub stream when the field is in no section.
        if (fieldType == 2) {
            out = new DbDate(DbValue.DATE_DESC);
            DSSection sec = getSection();
            if (sec == null) {

                DSContainer father = (DSContainer) getParent();
                ls_body:
                while (true) {
                    // Outside a section the walk stops at the first ancestor with object type
                    // 262177 and casts it to DSBody.
                    if (father.getObjectType() == 262177) {

                        DSDataStreamable dataStream = null;
                        // the body's data stream may be null
                        if ((dataStream = ((DSBody) father).getDataStream()) instanceof DSSubStream) {
                            ((DbDate) out).set(((DSSubStream) dataStream).
                                    getPrintDate().getTime());
                        }
                        // If the body's stream is not a DSSubStream, the DbDate is returned
                        // without being set.
                        break ls_body;
                    }
                    father = (DSContainer) ((Containable) father).getParent();
                }

                // The early return skips the section branch below, which would need a non-null
                // section.
                return out;
            }
            ((DbDate) out).set(((DSSubStream) sec.getDataStream()).
                    getPrintDate().getTime());
        } else if (fieldType == 3) {
            // Type 3 mirrors type 2 but builds a DbTime from the same print date.
            out = new DbTime(DbValue.TIME_DESC);
            DSSection sec = getSection();
            if (sec == null) {

                DSContainer father = (DSContainer) getParent();
                ls_body:
                while (true) {
                    if (father.getObjectType() == 262177) {
                        DSDataStreamable dataStream = null;
                        // the body's data stream may be null
                        if ((dataStream = ((DSBody) father).getDataStream()) instanceof DSSubStream) {
                            ((DbTime) out).set(((DSSubStream) dataStream).
                                    getPrintDate().getTime());
                        }
                        break ls_body;
                    }
                    father = (DSContainer) father.getParent();
                }

                return out;
            }
            ((DbTime) out).set(((DSSubStream) sec.getDataStream()).
                    getPrintDate().getTime());
        } else if (fieldType == 12) {

            // Type 12 prefers the subreport's own page number and falls back to the enclosing
            // page; a page-marker format turns the result into text.
            String pnOfMstring = null;
            DbChar pnOfMchar = new DbChar(DbValue.CHAR_DESC);
            out = new DbInteger(DbValue.INTEGER_DESC);

            Containable parent = getParent();
            while (parent != null) {
                // The walk stops at the nearest page or subreport, whichever is closer to the
                // field.
                if (parent instanceof DSPage || parent instanceof DSSubReport) {
                    break;
                }
                parent = ((JRObjectResult) parent).getParent();
            }

            if (null != parent && parent instanceof DSSubReport) {
                DSSubReport subReport = (DSSubReport) parent;
                int pageNum = subReport.getPageNum();
                // A subreport page number of zero or less means the subreport has none of its own,
                // so the search continues up to the enclosing page.
                if (pageNum > 0) {
                    ((DbInteger) out).set(pageNum);
                } else {
                    while (parent != null) {
                        if (parent instanceof DSPage) {
                            break;
                        }
                        parent = ((JRObjectResult) parent).getParent();
                    }
                    if (null != parent) {
                        //if the number located in master report, then using the master report page's
                        // page number, not the sub-report page number.
                        ((DbInteger) out).set(((DSPage) parent).getPageNum());
                    }
                }
            } else if (null != parent) {
                ((DbInteger) out).set(((DSPage) parent).getPageNum());
            }

            // a format with page markers is rendered as text
            String fieldFormat = getTemplate().getFormat(this);
            // Only '@' or <N> switch to text output; a format with <M> alone leaves the integer
            // value.
            if (fieldFormat.indexOf(AT_STRING) >= 0 ||
                    fieldFormat.toUpperCase().indexOf(N_LABEL) >= 0) {
                // The page number goes in as the first argument and the total as -1, so a total
                // marker stays literal; "@pageNumber" becomes "4" on page 4.
                int currentTotalPages = ((DbInteger) out).value;
                pnOfMstring = parsePageNOfM(currentTotalPages, -1, fieldFormat);
                pnOfMchar.set(pnOfMstring);
                out = pnOfMchar;
            }
        } else if (fieldType == 13) {
            out = new DbChar(DbValue.CHAR_DESC);

            // Type 13 yields the total page count as text, -1 when none can be found.
            int pgTotal = resolveTotalPages();
            ((DbChar) out).set(String.valueOf(pgTotal));
        } else if (fieldType == 16) {
            out = new DbChar(DbValue.CHAR_DESC);

            // Type 16 fills both markers; on page 3 of 10 with an empty-marker format the default
            // layout gives "Page 3 of 10".
            int pgNumber = this.resolvePageNumber();
            int totalPages = this.resolveTotalPages();
            String pageOfPageFormat = getTemplate().getFormat(this);

            String pnOfMstring = parsePageNOfM(pgNumber, totalPages, pageOfPageFormat);
            ((DbChar) out).set(pnOfMstring);
        } else if (fieldType == 19) {

            // Type 19 is like type 12 but looks only for a page ancestor and ignores subreport
            // page numbers.
            String pnOfMstring = null;
            DbChar pnOfMchar = new DbChar(DbValue.CHAR_DESC);
            out = new DbInteger(DbValue.INTEGER_DESC);

            Containable parent = getParent();
            while (parent != null) {
                if (parent instanceof DSPage) {
                    break;
                }
                parent = ((JRObjectResult) parent).getParent();
            }

            if (null != parent) {
                ((DbInteger) out).set(((DSPage) parent).getPageNum());
            }

            // a format with page markers is rendered as text
            String fieldFormat = getTemplate().getFormat(this);
            if (fieldFormat.indexOf(AT_STRING) >= 0 ||
                    fieldFormat.toUpperCase().indexOf(N_LABEL) >= 0) {
                int currentTotalPages = ((DbInteger) out).value;
                pnOfMstring = parsePageNOfM(currentTotalPages, -1, fieldFormat);
                pnOfMchar.set(pnOfMstring);
                out = pnOfMchar;
            }
        } else if (fieldType == 20) {
            out = new DbChar(DbValue.CHAR_DESC);

            // Type 20 takes the count from the page's communicator, or the section's communicator
            // when the field is in a section.
            int pgTotal = currentPageNumber();
            ((DbChar) out).set(String.valueOf(pgTotal));
        } else if (fieldType == 21) {
            out = new DbChar(DbValue.CHAR_DESC);

            // Type 21 combines the nearest page's number with the count from currentPageNumber.
            int pgNumber = this.findPageNumber();
            int totalPages = this.currentPageNumber();
            String pageOfPageFormat = getTemplate().getFormat(this);

            String pnOfMstring = parsePageNOfM(pgNumber, totalPages, pageOfPageFormat);
            ((DbChar) out).set(pnOfMstring);
        }

        return out;
    }

    /**
     * Split the supplied format into pieces (e.g. into a page number field,
     * a total pages field, and the surrounding text)
     */
    private static String[] splitFormat(String format) {

        // Holds literal text and marker tokens in order; parsePageNOfM replaces only the marker
        // tokens.
        ArrayList splitList = new ArrayList();
        int begin = 0;
        String tmpFormat = format;

        // '@' markers take precedence: if the format contains any '@', <N> and <M> are not looked
        // for at all.
        if (format.indexOf(AT_STRING) >= 0) {
            begin = tmpFormat.indexOf(AT_STRING);
            while (begin >= 0) {
                // The text before each marker is added even when empty, so
                // "@pageNumber/@totalPageNumber" gives "", "@pageNumber", "/", "@totalPageNumber".
                String tString = tmpFormat.substring(0, begin);
                splitList.add(tString);
                // Matching ignores case, but the canonical constant is stored, so "@PAGENUMBER"
                // still becomes a page marker.
                if (tmpFormat.regionMatches(true, begin, AT_PAGENUM, 0, AT_PAGENUM.length())) {
                    splitList.add(AT_PAGENUM);
                    tmpFormat = tmpFormat.substring(begin + AT_PAGENUM.length());
                } else if (tmpFormat.regionMatches(true, begin, AT_TOTALPAGENUM, 0,
                        AT_TOTALPAGENUM.length())) {
                    splitList.add(AT_TOTALPAGENUM);
                    tmpFormat = tmpFormat.substring(begin + AT_TOTALPAGENUM.length());
                } else { // '@' literal
                    splitList.add(AT_STRING);
                    // A lone '@' is kept as a one-character literal and scanning resumes just
                    // after it.
                    tmpFormat = tmpFormat.substring(begin + 1);
                }
                begin = tmpFormat.indexOf(AT_STRING);
            }
            if (tmpFormat.length() > 0) {
                splitList.add(tmpFormat);
            }
        } else if (format.toUpperCase().indexOf(N_LABEL) >= 0 ||
                format.toUpperCase().indexOf(M_LABEL) >= 0) {
            begin = tmpFormat.indexOf("<");
            while (begin >= 0) {
                String tString = tmpFormat.substring(0, begin);
                splitList.add(tString);
                if (tmpFormat.regionMatches(true, begin, N_LABEL, 0, N_LABEL.length())) {
                    splitList.add(N_LABEL);
                    // The label lengths are used to skip past each <N> or <M>, whatever case it
                    // was written in.
                    tmpFormat = tmpFormat.substring(begin + L_NLabel);
                } else if (tmpFormat.regionMatches(true, begin, M_LABEL, 0, M_LABEL.length())) {
                    splitList.add(M_LABEL);
                    tmpFormat = tmpFormat.substring(begin + L_MLabel);
                } else { //'<' literal
                    // A '<' that starts neither label is kept as literal text.
                    splitList.add(MD_STRING);
                    tmpFormat = tmpFormat.substring(begin + 1);
                }
                begin = tmpFormat.indexOf("<");
            }
            if (tmpFormat.length() > 0) {
                splitList.add(tmpFormat);
            }
        } else { // no page markers: use the default layout
            // A format with no markers is ignored entirely and replaced by "Page @pageNumber of
            // @totalPageNumber".
            splitList.add("Page ");
            splitList.add(AT_PAGENUM);
            splitList.add(" of ");
            splitList.add(AT_TOTALPAGENUM);
        }

        return (String[]) (splitList.toArray(new String[splitList.size()]));
    }


    /**
     * Returns the subreport's positive total when one exists; otherwise a page's communicator
     * count, overridden by the section's communicator when the field is in a section, or -1.
     */
    private int resolveTotalPages() {
        int pgTotal = -1;

        try {
            Containable parent = getParent();
            while (parent != null) {
                if (parent instanceof DSPage || parent instanceof DSSubReport) {
                    break;
                }
                parent = ((JRObjectResult) parent).getParent();
            }
            // A subreport total of zero or less falls through, so the result then depends only on
            // the section check below.
            if (parent instanceof DSSubReport) {
                int totalPageNum = ((DSSubReport) parent).checkTotalPageNum(getCommunicator());
                if (totalPageNum > 0) {
                    pgTotal = totalPageNum;
                    return pgTotal;
                }
            } else if (parent instanceof DSPage) {
                pgTotal = ((DSPage) parent).getDataStream().getCommunicator().getPageNum();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A section's communicator wins over the page value found above.
        DSSection section = getSection();
        if (section != null) {
            pgTotal = section.getDataStream().getCommunicator().getPageNum();
        }

        return pgTotal;
    }

    /**
     * Same search as type 12 in computeValue but returns an int, -1 when neither a subreport nor a
     * page is found.
     */
    private int resolvePageNumber() {
        int pgNumber = -1;

        Containable parent = getParent();
        while (parent != null) {
            if ((parent instanceof DSPage) || (parent instanceof DSSubReport)) {
                break;
            }
            parent = ((JRObjectResult) parent).getParent();
        }

        if (null != parent && parent instanceof DSSubReport) {
            DSSubReport subReport = (DSSubReport) parent;
            int pageNum = subReport.getPageNum();
            if (pageNum > 0) {
                pgNumber = pageNum;
            } else {
                while (parent != null) {
                    if (parent instanceof DSPage) {
                        break;
                    }
                    parent = ((JRObjectResult) parent).getParent();
                }
                if (null != parent) {
                    //if the number located in master report, then using the master report page's
                    // page number, not the sub-report page number.
                    pgNumber = ((DSPage) parent).getPageNum();
                }
            }
        } else if (null != parent) {
            pgNumber = ((DSPage) parent).getPageNum();
        }

        return pgNumber;
    }

    /**
     * Looks only for a page ancestor; returns -1 when there is none.
     */
    private int findPageNumber() {
        int pgNumber = -1;

        Containable parent = getParent();
        while (parent != null) {
            if ((parent instanceof DSPage)) {
                break;
            }
            parent = ((JRObjectResult) parent).getParent();
        }

        if (null != parent) {
            pgNumber = ((DSPage) parent).getPageNum();
        }
        return pgNumber;
    }

    /**
     * Returns the page count from the nearest page's communicator, -1 if there is none.
     */
    private int currentPageNumber() {
        int pgTotal = -1;

        try {
            Containable parent = getParent();
            while (parent != null) {
                if ((parent instanceof DSPage)) {
                    break;
                }
                {
                    parent = ((JRObjectResult) parent).getParent();
                }
            }
            // With no page ancestor, parent is null here; the exception is caught below and the
            // result stays -1 unless a section supplies it.
            pgTotal = ((DSPage) parent).getDataStream().getCommunicator().getPageNum();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // As in resolveTotalPages, a section's communicator takes priority over the page's.
        DSSection section = getSection();
        if (section != null) {
            pgTotal = section.getDataStream().getCommunicator().getPageNum();
        }

        return pgTotal;
    }


    /**
     * Returns the stored value, or computes it from the field type when it is not set.
     */
    public DbValue getValue() {
    	// fields bound to a query's total records are resolved through the communicator
    	if ((queryID != -1 && dbValue == null) || forced) {
    		// Once forced is set, every call goes through resolveTotalRecords. If the communicator
    		// has no totals, dbValue becomes null and null is returned. If the total is -1, the
    		// -queryID placeholder is returned.
    		resolveTotalRecords(this.getTemplate().getFieldType(this), getCommunicator());
    		return dbValue;
    	}

        // An existing dbValue that reports isNull still triggers computation, and is returned only
        // if computeValue yields null.
        DbValue out = dbValue;
        if (dbValue == null || dbValue.isNull()) {
            out = this.computeValue();
            if (out == null) out = dbValue;
        }
        return out;
    }


	public Object clone() {
        // A fresh instance goes through dup so the subclass fields are copied along with the
        // parent's.
        return dup(new DSSystemField());
    }

    public DSSystemField dup(DSSystemField field) {
        // The parent copies its own state first; the previous value is then shared by reference,
        // not duplicated.
        super.dup(field);
        field.previousValue = previousValue;
        field.queryID = queryID;
        field.forced = forced;
        return field;
    }

    public void setPreviousValue(DbValue v) {
        previousValue = v;
    }

    public DbValue getPreviousValue() {
        return previousValue;
    }


    /**
     * Builds display text in three stages: the value or the template's null text, then data
     * mapping, then encoding conversion.
     */
    public String getText(JRecord record) {

        DbValue value = this.getValue();
        String text = null;

        if (value == null) {
            try {

                // The template's display-null text is read twice, and "NULL" is used when it is
                // absent or its lookup throws.
                if (getTemplate().getDisplayNull(this, record) == null) {
                    text = "NULL";
                } else {
                    text = getTemplate().getDisplayNull(this, record);
                }
            } catch (Exception ex) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, ex);
                }
            }

            if (text == null) {
                text = "NULL";
            }
        } else {

            text = formatValue(value);
        }

        String tempStr = null;

        // A bundle on the field takes priority over the DataMappingFile property; its mappings are
        // also recorded in the NLS manager when one exists.
        if (nlsBundle != null) {
            tempStr = nlsBundle.getDataMapped(text);
            if (tempStr != null && nlsManager != null) {
                nlsManager.putSelfDefinedMapping(text, tempStr);
            }
        } else {
            Propertiable prop = this.getPropertyByName("DataMappingFile", record);

            String nLfileName = null;

            if (prop != null) {
                nLfileName = (String) (prop).getObject();
            }

            if (nLfileName != null) {
                if (nlsManager != null) {
                    tempStr = nlsManager.getFieldBindNLSValue(nLfileName, text);
                } else if (nLfileName.length() != 0 && getParent() != null) {
                    JFieldValueNLSManager fieldNLSManager =
                            getCommunicator().getFieldNLSManager();
                    if (fieldNLSManager != null) {
                        tempStr = fieldNLSManager.getFieldBindNLSValue(nLfileName, text);
                    }
                }
            }
        }

        // An unmapped text keeps its formatted value.
        if (tempStr != null) {
            text = tempStr;
        }

        // In runtime-convert mode the stored encodings are used; otherwise they are first
        // refreshed from the communicator and kept in the fields. Conversion runs only when
        // neither is -1.
        if (isRuntimeConvert) {
            if (fromEncoding != -1 &&
                    toEncoding != -1) {
                text = Converter.convertString(text, fromEncoding, toEncoding);
            }
        } else {
            Communicator communicator = getCommunicator();
            fromEncoding = communicator.getFromEncoding();
            toEncoding = communicator.getToEncoding();
            if (fromEncoding != -1 &&
                    toEncoding != -1) {
                text = Converter.convertString(text, fromEncoding, toEncoding);
            }
        }

        return text;

    }


    /**
     * Same pipeline as getText(JRecord), but template and property lookups are made without a
     * record.
     */
    public String getText() {
        DbValue value = this.getValue();

        String text = null;
        if (value == null) {
            try {
                if (getTemplate().getDisplayNull(this) == null) {
                    text = "NULL";
                } else {
                    text = getTemplate().getDisplayNull(this);
                }
            } catch (Exception ex) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, ex);
                }
            }

            if (text == null) {
                text = "NULL";
            }
        } else {

            text = formatValue(value);
        }

        String tempStr = null;

        if (nlsBundle != null) {
            tempStr = nlsBundle.getDataMapped(text);
            if (tempStr != null && nlsManager != null) {
                nlsManager.putSelfDefinedMapping(text, tempStr);
            }
        } else {
            Propertiable prop = this.getPropertyByName("DataMappingFile");

            String nLfileName = null;

            if (prop != null) {
                nLfileName = (String) (prop).getObject();
            }

            if (nLfileName != null) {
                if (nlsManager != null) {
                    tempStr = nlsManager.getFieldBindNLSValue(nLfileName, text);
                } else if (nLfileName.length() != 0 && getParent() != null) {
                    JFieldValueNLSManager fieldNLSManager =
                            getCommunicator().getFieldNLSManager();
                    if (fieldNLSManager != null) {
                        tempStr = fieldNLSManager.getFieldBindNLSValue(nLfileName, text);
                    }
                }
            }
        }

        if (tempStr != null) {
            text = tempStr;
        }
        if (isRuntimeConvert) {
            if (fromEncoding != -1 &&
                    toEncoding != -1) {
                text = Converter.convertString(text, fromEncoding, toEncoding);
            }
        } else {
            Communicator communicator = getCommunicator();
            fromEncoding = communicator.getFromEncoding();
            toEncoding = communicator.getToEncoding();
            if (fromEncoding != -1 &&
                    toEncoding != -1) {
                text = Converter.convertString(text, fromEncoding, toEncoding);
            }
        }
        return text;
    }

    /**
     * For system field types the stored previous value is formatted directly, without data mapping
     * or encoding conversion; other types return the current text.
     */
    public String getPreviousText() {

        String text = null;

        int fieldType = getTemplate().getFieldType(this);

        switch (fieldType) {

            case 2:
            case 3:
            case 8:
            case 12:
            case 13:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                // A null previous value takes formatValue's empty-value path: the text of property
                // 640, or "".
                text = this.formatValue(previousValue);
                break;

            default:
                text = this.getText();
                break;

        }

        return text;

    }

    /**
     * Empty template formats fall back to the SQL type's default; a null, empty or "null" format
     * gives toString output.
     */
    private String formatValue(DbValue value) {
        String text = null;
        String format = null;

        if (value != null && !value.isNull()) {
            //get the system field's format
            int type = value.getSqlType();

            format = getTemplate().getFormat(this);

            if ("".equals(format)) {
                format = DataTypeUtils.getDefaultFormat(type);
            }

            if (format == null ||
                    format.equals("") || format.equalsIgnoreCase("null")) {
                text = value.toString();
            } else {
                // The time zone field is reset to the JVM default on each formatted call before a
                // formatter is built.
                timezone = TimeZone.getTimeZone(TimeZone.getDefault().getID());
                DbValueFormat f = null;
                try {
                    f = ReportFormat.getOneFormat(value.getSqlType(), format,
                            locale, timezone);
                }
                catch (Exception e) {
                    // If no formatter can be built, the value falls back to its toString form
                    // below.
                    f = null;
                    if (JRLog.isError(3)) {
                        JRLog.error(3, e);
                    }
                }

                if ((value instanceof DbArray)) {
                    // Arrays are joined with the ValueDelimiter property, passed through
                    // UpdLFString first.
                    Propertiable prop = this.getPropertyByName("ValueDelimiter");
                    String rawDelimiter = (String) prop.getObject();
                    String delimiter = UpdLFString.getUpdString(rawDelimiter);
                    text = (f != null) ? f.format(value, delimiter) : value.toString();
                } else {
                    try {
                        text = (f != null) ? f.format(value) : value.toString();
                    }
                    catch (IllegalArgumentException iae) {
                        // A value the formatter rejects is shown as plain toString output rather
                        // than failing the render.
                        text = value.toString();
                    }
                }
            }
        } else {
            // Null or isNull values show the text of the property named by ID 640, or "" when that
            // is missing or the lookup throws.
            text = null;

            try {
                text = (String) this.getPropertyByName(PropertyNameConstant.
                        getNameByID(640)).getObject();
            } catch (Exception ex) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, ex);
                }

            }
            if (text == null) {
                text = "";
            }

        }

        if (text == null) {
            text = "";
        }

        return text;
    }

    /**
     * Markers recognised by splitFormat; '@' forms are checked before the <N>/<M> forms.
     */
    private static final String AT_PAGENUM = "@pageNumber";
    private static final String AT_TOTALPAGENUM = "@totalPageNumber";
    private static final String AT_STRING = "@";

    private static final String N_LABEL = "<N>";
    private static final String M_LABEL = "<M>";
    private static final String MD_STRING = "<";


    private static final int L_NLabel = N_LABEL.length();
    private static final int L_MLabel = M_LABEL.length();

    public static String parsePageNOfM(int pgNumber, int pgTotal, String format) {
        String fgStr;
        String retStr = "";
        String[] pgNOfMformat = splitFormat(format);

        for (int i = 0; i < pgNOfMformat.length; i++) {
            fgStr = pgNOfMformat[i];
            if ((fgStr.equalsIgnoreCase(AT_PAGENUM) || fgStr.equalsIgnoreCase(N_LABEL))
                    && pgNumber != -1) {
                fgStr = String.valueOf(pgNumber);
            } else if ((pgNOfMformat[i].equalsIgnoreCase(AT_TOTALPAGENUM) ||
                            fgStr.equalsIgnoreCase(M_LABEL))
                            && pgTotal != -1) {
                fgStr = String.valueOf(pgTotal);
            }
            // Each piece is appended in order, literals unchanged, so the output keeps the
            // format's text and spacing.
            retStr = new StringBuffer().append(retStr).append(fgStr).toString();
        }
        return retStr;
    }


    public void paint(Graphics g) {
        // The render is rebuilt before the parent paints, so current values are drawn.
        createRender();
        super.paint(g);
    }

    public Render getRender() {
        // A field in a paragraph with known bounds gets a render sized to those bounds, and line
        // breaks are not computed.
        if (this.getParent() instanceof DSParagraph) {

            if (paragraphBounds != null) {
                Render render = createRender();
                render.setWidth(paragraphBounds.getWidth());
                render.setHeight(paragraphBounds.getHeight());
                clearCacheRecord();
                return render;
            }

        } else {

            int type = getTemplate().getFieldType(this);

            // Only the system field types get line breaks computed here; other types go straight
            // to createRender.
            if (type == 8   ||
                    type == 2   ||
                    type == 3   ||
                    type == 12  ||
                    type == 16  ||
                    type == 13  ||
                    type == 19  ||
                    type == 20  ||
                    type == 21  ||
                    type == 17  ||
                    type == 18  ) {

                Propertiable prop = this.getPropertyByName("renderType");
                // A missing renderType property counts as 0, which is the only mode that computes
                // text layout.
                if (prop == null || ((Integer) prop.getObject()).intValue() == 0) {
                    String text = this.toString();

                    if (text != null && text.length() != 0) {
                        text = Painter.adjustString(text);
                        // Line breaks are recorded only with WordWrap on; the text is first
                        // adjusted by Painter.
                        if (RenderUtil.getBooleanPropertyByName(this, "WordWrap")) {
                            adjustString(text);
                        }
                    }
                }
            }

        }
        // clearCacheRecord runs after each render is built, in both paths of this method.
        Render render = createRender();
        clearCacheRecord();
        return render;
    }

    /**
     * Calculates text layout (like in AWTPainter.paintString)
     */
    private void adjustString(String text) {
        // Fills lineBreakPos, startLine and endLine for the given text, using the field's font and
        // usable width in pixels.
        int styleFont = 0;
        int fontSize, resolution;

        Vector lines = new Vector();

        resolution = this.getResolution();

        String fontFace = RenderUtil.getStringPropertyByName(this, "FontFace");
        boolean isBold = RenderUtil.getBooleanPropertyByName(this, "Bold");
        boolean isItalic = RenderUtil.getBooleanPropertyByName(this, "Italic");

        if (isBold) styleFont = styleFont | Font.BOLD;
        if (isItalic) styleFont = styleFont | Font.ITALIC;
        fontSize = RenderUtil.getIntPropertyByName(this, "FontSize");

        // use a shared Font instance rather than generating a new one
        Font font = FontSets.getFont(fontFace, styleFont, Unit.convertUnitToPixel(fontSize, resolution));

        int constant = 0;
        int leftLine = RenderUtil.getIntPropertyByName(this, "LeftLine");
        int rightLine = RenderUtil.getIntPropertyByName(this, "RightLine");
        int borderWidth = RenderUtil.getIntPropertyByName(this, "BorderWidth");
        boolean flag = RenderUtil.getBooleanPropertyByName(this, "Shadow");
        int shadowWidth = Unit.convertInchToUnit(0.045777);
        // Line style 5 counts as three border widths and any other style as one; for example,
        // style 5 with border width 2 gives 6. A right line replaces, rather than adds to, the
        // left line's value.
        if (leftLine != 0) {
            constant = leftLine == 5 ? 3 : 1;
            constant *= borderWidth;
        }
        if (rightLine != 0) {
            constant = rightLine == 5 ? 3 : 1;
            constant *= borderWidth;
        }
        // The shadow width, fixed at 0.045777 inch in units, enters only when Shadow is on; the
        // result is converted to pixels for layoutText.
        int w = getWidth() - (constant - (((flag) ? shadowWidth : 0)));
        int widthLine = Unit.convertUnitToPixel(w, resolution);

        Painter.layoutText(lines, text, widthLine, font);

        // record start offset and length of every laid-out line
        int len = lines.size();
        int[][] lineBreakPos = new int[len][2];
        int offset = 0;
        // Each line is searched for from the running offset so repeated words map to the right
        // place; for "ab cd" split into "ab" and "cd" the pairs are [0,2] and [3,2].
        for (int ii = 0; ii < lines.size(); ii++) {
            String onLine = (String) lines.elementAt(ii);
            lineBreakPos[ii][0] = text.indexOf(onLine, offset);
            lineBreakPos[ii][1] = onLine.length();
            offset += lineBreakPos[ii][1];
        }

        this.setLineBreakPos(lineBreakPos);

        this.setStartLine(0);
        // Shows every line; an empty layout gives an end line of -1.
        this.setEndLine(lines.size() - 1);
    }


    protected void writeProperties(DataOutput out) throws IOException {
        super.writeProperties(out);
    }


    protected void readProperties(DataInput input, DSDataStreamable dataStreamable)
            throws IOException, JRStopEngineException {

        super.readProperties(input, dataStreamable);

        // The input must be version-aware; a query ID is decoded only from version 262176 on, or
        // from version 0.
        int version = ((VersionControlable) input).getVersion();

        if (version >= 262176 || version == 0) {
            // Runs after the parent has read its properties, because readQueryID reads the loaded
            // dbValue.
            readQueryID(dataStreamable);
        }

    }

    /**
     * Sets the value to the query's total record count for field types 17 and 18.
     *
     * @param fieldType   - field type
     * @param comunicator - communicator supplying the record totals
     */
    private void resolveTotalRecords(int fieldType, Communicator comunicator) {
        // Other field types are left untouched. Type 17 asks for the page total and type 18 for
        // the non-page total.
        if (fieldType == 17 || fieldType == 18) {
            boolean isPage = true;

            if (fieldType != 17) {
                isPage = false;
            }

            // With no totals on the communicator, dbValue is cleared; a total of -1 keeps the
            // current value.
            if (!comunicator.totalRecordsNull()) {
                int totalRecs = comunicator.getTotalRecordsOfQuery(queryID, isPage);
                if (totalRecs != -1) {
                    dbValue = new DbInteger(DbValue.INTEGER_DESC);
                    ((DbInteger) dbValue).set(totalRecs);
                }
            } else {
                dbValue = null;
            }
        }
    }

    /**
     * A negative stored integer on a type 17 or 18 field holds the query ID: -5 gives queryID 5,
     * then the total is looked up at once.
     */
    private void readQueryID(DSDataStreamable dataStreamable) {
        int fieldType = getTemplate().getFieldType(this);

        if (fieldType == 17 || fieldType == 18) {
            // Assumes dbValue was loaded as a DbInteger by readProperties for these types.
            int id = ((DbInteger) dbValue).get();
            if (id < 0) {
                queryID = Math.abs(id);
                resolveTotalRecords(fieldType, dataStreamable.getCommunicator());
            }
        }
    }

    /**
     * If no total can be resolved, the field stores -queryID again (queryID 5 is stored as -5) and
     * sets forced so later reads retry.
     */
    private void ensureValue() {
        if (dbValue == null && queryID != -1) {
            resolveTotalRecords(getTemplate().getFieldType(this), getCommunicator());
            if (dbValue == null) {
                dbValue = new DbInteger(DbValue.INTEGER_DESC);

                forced = true;
                //value = -queryID
                ((DbInteger) dbValue).set(queryID * -1);
            }
        }
    }

    protected int propLength() {
        // Runs first so dbValue is set before the parent computes the length.
        ensureValue();
        return super.propLength();
    }

    /**
     * @return Query's ID
     */
    public int getQueryID() {
        // Returns -1 when the field is not bound to a query.
        return queryID;
    }

    /**
     * @param queryID the query's ID
     */
    public void setQueryID(int queryID) {
        // No total is resolved here; that happens on the next getValue or propLength call.
        this.queryID = queryID;
    }
}
