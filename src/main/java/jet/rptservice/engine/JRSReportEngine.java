package jet.rptservice.engine;

public class JRSReportEngine {
}
