/*
 * Exports a report to Excel, either into a named file or onto an output stream. Both methods pick
 * one of three exporter classes from the parameter flags, attach the error listeners, run the
 * export, and log the elapsed time at trace level 4 inside an indented log section. Stop requests
 * are checked before the export starts and again before an export failure is rethrown.
 */
package jet.export;

import com.mirevo.util.JRLog;

import java.io.OutputStream;
import java.util.List;

import jet.JRStopEngineException;
import jet.bean.ExcelParameter;
import jet.datastream.Communicator;
import jet.export.excel.type1.ExportToXlsType1;
import jet.export.excel.v7x.ExportToXls;
import jet.export.excel.v7x.ExportToXlsBiff8;
import jet.export.util.ExportUtil;
import jet.util.EngineErrorListener;

public class ExportEngine extends ExportEngineForViewer{

	public static List exportToExcelFile(Communicator comm,String FileName, ExcelParameter Excelpara, EngineErrorListener[] el)
		throws jet.export.ExpException, jet.JRStopEngineException
	{
		String LoggerHeader = "Export Engine: Export to Excel Files.";
		ExportUtil.checkStop(comm);
		JRLog.indent(LoggerHeader);
		// The value returned here and by the closing call below are subtracted to give the elapsed
		// time for the trace entry.
		long startTime = logExportTime("Excel File", true);
		List vList = null;
		try
		{
			Exporter export =null;
			// Biff8 wins over the new layout flag; if neither is set, the default exporter is
			// used.
			if(Excelpara.isBiff8())
				export = new ExportToXlsBiff8(comm, Excelpara);
			else if(Excelpara.isNewExcelLayout())
				export = new ExportToXlsType1(comm, Excelpara);
			else
				export= new ExportToXls(comm, Excelpara);
			export.setListeners(el);
			// The exporter's list is handed back to the caller unchanged.
			vList = export.exportToFile(FileName);
		}catch(jet.export.ExpException ee)
		{
			ExportUtil.checkStop(comm);
			throw ee;
		}catch(jet.JRStopEngineException ee)
		{
			// Stop exceptions pass through as they are, with no further stop check.
			throw ee;
		}catch(Exception e)
		{
			ExportUtil.checkStop(comm);
			// Any other failure, checked or runtime, is wrapped, so callers see only the two
			// declared exception types.
			throw new jet.export.ExpException(e);
		}
		long endTime = logExportTime("Excel File", false);
		if(JRLog.isTrace(4))
		{
			JRLog.trace(4, 4406001, new Object[] {
				"Excel File", Long.toString(endTime - startTime)
			});
		}
		JRLog.deIndent(LoggerHeader);
		return vList;		
	}

	public static void exportToExcelStream(Communicator comm,OutputStream out, ExcelParameter Excelpara, EngineErrorListener[] el)
		throws jet.export.ExpException, jet.JRStopEngineException
	{
		ExportUtil.checkStop(comm);
		String LoggerHeader = "Export Engine: Export to Excel Files.";
		JRLog.indent(LoggerHeader);
		long startTime =logExportTime("Excel Stream", true);
		try
		{
			Exporter export =null;
			if(Excelpara.isBiff8())
				export = new ExportToXlsBiff8(comm, Excelpara);
			else if(Excelpara.isNewExcelLayout())
				export = new ExportToXlsType1(comm, Excelpara);
			else
				export= new ExportToXls(comm, Excelpara);
			export.setListeners(el);
			// Same exporter choice and error handling as the file export, but the output goes to
			// the caller's stream and nothing is returned.
			export.exportToStream(out);
		}catch(jet.export.ExpException ee)
		{
			ExportUtil.checkStop(comm);
			throw ee;
		}catch(jet.JRStopEngineException ee)
		{
			throw ee;
		}catch(Exception e)
		{
			ExportUtil.checkStop(comm);
			throw new jet.export.ExpException(e);
		}
		long endTime =logExportTime("Excel Stream", false);
		if(JRLog.isTrace(4))
		{
			JRLog.trace(4, 4406001, new Object[] {
				"Excel Stream", Long.toString(endTime - startTime)
			});
		}
		JRLog.deIndent(LoggerHeader);
	}
}
