package jet.server.api.engine;

/**
 * A report engine as the report server sees it; the engine bean is one.
 */
public interface ReportEngine {
}
