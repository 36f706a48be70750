package jet.rptservice.engine;

public class JSubRptSetEngine extends JRptSetEngine {
}
