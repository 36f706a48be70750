package jet.rptservice.util;

/**
 * A loader of sub report templates (SubRptLoader, SubRptDHTMLLoader, SubRptEngineLoader). Each
 * loads in its own way; SubReportCheckTool picks the call by the loader's class.
 */
public interface ITemplateLoader {
}
