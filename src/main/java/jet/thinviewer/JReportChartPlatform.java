package jet.thinviewer;

import java.awt.Component;

/**
 * Plain stand-in for the viewer component that shows a chart; the stand-in viewer puts no
 * components on its pages, so none is ever met.
 */
public class JReportChartPlatform extends Component
{
}
