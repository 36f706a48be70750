package jet.datastream;

/**
 * Marks the classes that place an object's record: the report object's RecordLocation property
 * picks the record of its own section (0), of the page's first page header section (1) or of
 * its last detail section (2).
 */
public interface RecordLocation
{
}
