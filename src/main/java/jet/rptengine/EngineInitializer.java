package jet.rptengine;

/**
 * Marks the part of a report engine that prepares a report view for its run (parameters, data
 * containers, formulas).
 */
public interface EngineInitializer
{
}
