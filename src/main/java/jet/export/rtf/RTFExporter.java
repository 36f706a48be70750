/*
 * A publish may stop with JRStopEngineException when the run is halted, or fail with IOException
 * while writing.
 */
package jet.export.rtf;

import java.io.IOException;
import java.util.Stack;

import jet.JRStopEngineException;

/**
 * The base of the RTF exports, paged (ExportToRtf) and flowing (ExportToRtfFlow): each writes
 * the result and gives the files it wrote.
 */
public abstract class RTFExporter
{
	public abstract Stack publish() throws IOException, JRStopEngineException;
}
