/*
 * The constructor picks one delegate exporter by the communicator's predefined-column flag, and
 * the listener and export calls are forwarded to it. The choice is fixed for the life of the
 * object.
 */
package jet.export.excel.v7x;

import java.io.OutputStream;
import java.util.List;

import jet.JRStopEngineException;
import jet.bean.ExcelParameter;
import jet.datastream.Communicator;
import jet.export.AbstractExporter;
import jet.export.ExpException;
import jet.export.Exporter;
import jet.util.EngineErrorListener;

/**
 * The v7 Excel export: a report with predefined columns goes through ColumnedXls, which places
 * each object by its row and column numbers; any other through ExportToXls1, which lays the
 * objects out on a grid.
 */
public class ExportToXls extends AbstractExporter
{
	private final Exporter exporter;

	public ExportToXls(Communicator communicator, ExcelParameter parameter)
	{
		// Keeps the communicator in the inherited _commu field; the delegate gets its own
		// reference in its constructor.
		_commu = communicator;
		if(communicator.isPreDefinedCol())
			exporter = new ColumnedXls(communicator, parameter);
		else
			exporter = new ExportToXls1(communicator, parameter);
	}

	public void setListeners(EngineErrorListener[] listeners)
	{
		// Listeners are set on both this object and the delegate, because all the exporting
		// happens in the delegate.
		super.setListeners(listeners);
		exporter.setListeners(listeners);
	}

	public List exportToFile(String fileName) throws ExpException, JRStopEngineException
	{
		return exporter.exportToFile(fileName);
	}

	public void exportToStream(OutputStream out) throws ExpException, JRStopEngineException
	{
		exporter.exportToStream(out);
	}
}
