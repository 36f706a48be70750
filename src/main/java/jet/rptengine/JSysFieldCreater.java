/*
 * Turns a report system field into a DbValue, choosing by the field's numeric type code.
 * getSnapShotValue serves the current record and getPreviousValue the record before it. Both fall
 * back to nullValue, which builds an empty value from the type's column description. Callers
 * therefore always get a typed DbValue, except for the record-total types when an environment is
 * given, which return plain null.
 */
package jet.rptengine;

import com.mirevo.util.JRLog;

import jet.connect.DbColDesc;
import jet.connect.DbInteger;
import jet.connect.DbValue;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.exception.NoRecordsFoundException;
import jet.report.JetRptSystemField;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptengine.creator.ExecuteEnv;

/**
 * The values a system field takes when its result is made. Type 8 (the record number) takes the
 * current record's index and type 9 the value of the current group; types 17 and 18 (the record
 * totals) take none and hand the query of their data container on; the other types are filled
 * when the result is shown (page numbers, dates), so they start as a null value of their type.
 */
public class JSysFieldCreater
{
	/** The field's value now; a record number or group value without a record throws. */
	public static DbValue getSnapShotValue(JReportEngine engine, ExecuteEnv env, JetRptSystemField field, JRecord record) throws NoRecordsFoundException
	{
		int type = field.iNFieldType;
		// This check runs before the type branches, so types 8 and 9 never read a null record. It
		// throws on a missing record, or on an environment marked as having no records, even when
		// type 9 would have found a group value.
		if ((type == 8 || type == 9) && (record == null || (env != null && env.isNoRecord())))
			throw new NoRecordsFoundException();
		if (type == 8) {
			DbInteger v = new DbInteger(DbValue.INTEGER_DESC);
			v.set(record.getRecordIndex());
			return v;
		}
		if (type == 9) {
			Group g = engine.getCurrentGroup();
			// A missing group or group value is not an error. Control falls past the totals check
			// and ends in nullValue(9).
			if (g != null && g.getGroupValue() != null)
				return (DbValue)g.getGroupValue().clone();
		}
		// the record totals: no value, the field asks the communicator for the totals of its container's query
		if ((type == 17 || type == 18) && env != null) {
			try {
				// If the container or its query id cannot be found, the failure is logged at level
				// 2 and swallowed, and null is still returned.
				env.setCurrentQueryID(env.getGroupQueryId(ObjectLogicFactory.getDataContainerLogic().getDataContainer(field, true)));
			} catch (Exception e) {
				if (JRLog.isError(2))
					JRLog.error(2, e);
			}
			return null;
		}
		return nullValue(type);
	}

	/** The field's value at the record before; null-valued when there is none. */
	public static DbValue getPreviousValue(JReportEngine engine, JetRptSystemField field, JRecord record) throws NoRecordsFoundException
	{
		int type = field.iNFieldType;
		// Record index 5 gives 4. Index 1 or below, or no record, gives the null value, so the
		// first record has no previous number; every other type also gets the null value here.
		if (type == 8 && record != null && record.getRecordIndex() > 1) {
			DbInteger v = new DbInteger(DbValue.INTEGER_DESC);
			v.set(record.getRecordIndex() - 1);
			return v;
		}
		return nullValue(type);
	}

	private static DbValue nullValue(int type)
	{
		// CHAR_DESC is the fallback when the type has no column description, so an unknown type
		// yields a null char value instead of an exception.
		DbColDesc desc = DbValue.CHAR_DESC;
		try {
			desc = JetRptSystemField.getColDescForType(type);
		} catch (Exception e) {
			if (JRLog.isError(3))
				JRLog.error(3, e);
		}
		return DbValue.makeDbValue(desc);
	}
}
