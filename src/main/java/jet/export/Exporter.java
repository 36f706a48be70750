/*
 * ExportEngineForViewer drives an implementation by setting the listeners first and then calling
 * one of the two export methods.
 */
package jet.export;

import java.io.OutputStream;
import java.util.List;

import jet.JRStopEngineException;
import jet.util.EngineErrorListener;

/**
 * An export of a report result to one format: into a file (giving the files it wrote) or into
 * a stream; the listeners hear of errors met on the way that do not end the export.
 */
public interface Exporter
{
	void setListeners(EngineErrorListener[] listeners);

	List exportToFile(String fileName) throws ExpException, JRStopEngineException;

	void exportToStream(OutputStream out) throws ExpException, JRStopEngineException;
}
