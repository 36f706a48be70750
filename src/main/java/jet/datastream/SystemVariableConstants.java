package jet.datastream;

/**
 * Marks the report field and its result that show a system variable (page number, date, user
 * ...), whose type codes both share.
 */
public interface SystemVariableConstants
{
}
