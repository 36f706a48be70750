package jet.rptengine;

/**
 * Marks a report engine whose run can be described to the server (engine id and name).
 */
public interface EngineInfo
{
}
