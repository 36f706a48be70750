/*
 * Turns a finished report into one multi-page TIFF for faxing. The constructor wraps the report in
 * an ExportToImage page renderer and, if cover information is given, draws a cover whose page
 * count comes from that renderer. create writes the cover, when present, followed by every
 * rendered report page into a per-instance temp file and returns a stream over it. deleteTempfile
 * removes that file.
 */
package jet.report.fax;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;

import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import jet.ReportEnv;
import jet.bean.JRCoverInfo;
import jet.bean.JRFaxServerException;
import jet.datastream.Communicator;

public class ExportReportToStream
{
	private Communicator communicator;
	private int counter = 0;
	Image coverImage;
	/**
	 * Set only when coverInfo is non-null. It decides whether the cover heads the page list.
	 */
	private boolean hasCover;
	private JRCoverInfo coverInfo;
	ExportToImage pages;
	private String company;
	private static int tempCount = 0;
	/**
	 * Each instance uses its own file name under ReportEnv.homePath, and deleteTempfile removes
	 * it.
	 */
	String tempFilePath = ReportEnv.homePath + "faxtemp" + nextTempId() + ".tif";

	/**
	 * Synchronized so that instances built on different threads still get distinct numbers. The
	 * first one is 1.
	 */
	private static synchronized int nextTempId(){
		return ++tempCount;
	}

	public ExportReportToStream(Communicator communicator, String company, JRCoverInfo coverInfo){
		this.communicator = communicator;
		this.company = company;
		this.coverInfo = coverInfo;
		// The order matters: buildCover reads pages.getPageNumber(), so the renderer has to exist
		// first.
		initExporter();
		buildCover();
	}

	/**
	 * The returned stream reads from the temp file, which stays on disk until deleteTempfile runs.
	 * An IOException becomes a fixed message, and any other exception is printed and rethrown with
	 * its message.
	 */
	public InputStream create() throws JRFaxServerException{
		InputStream byteStream = null;
		
		File temp = new File(tempFilePath);
		try{
			
			writeTiff(tempFilePath);
			byteStream = new BufferedInputStream(new FileInputStream(temp));
			
		}catch(IOException ex){
			throw new JRFaxServerException("Temp file can't found");
		}catch(Exception ex){
			ex.printStackTrace();
			throw new JRFaxServerException(ex.getMessage());
		}
		return byteStream;
	}

	public void deleteTempfile(){
		File tmp = new File(tempFilePath);
		tmp.delete();
	}

	void initExporter(){
		if(communicator != null){
			pages = new ExportToImage(communicator);
		}
		
	}

	void buildCover(){
		String from = "";
		String to = "";
		String re = "";
		String comments = "";
		String phone = "";
		String faxNumber = "";
		String sendTime = "";
		if(coverInfo != null)
		hasCover = true;
		// company fills the cover's first argument, so it appears as the fax number.
		if(hasCover)
			coverImage = new CoverImage(company,coverInfo.from,coverInfo.to,coverInfo.company,coverInfo.phone,coverInfo.date,coverInfo.re,coverInfo.comments,coverInfo.urgent,coverInfo.review,coverInfo.comment,coverInfo.reply,pages.getPageNumber()).getCoverImage();
	}

	/**
	 * Each report page is rendered afresh through getImage, so calling this twice renders every
	 * page twice.
	 */
	public ArrayList getFaxPages(){

		ArrayList list = new ArrayList();
		
		if(hasCover)
			list.add(coverImage);
		
		for(int i = 0; i < pages.getPageNumber(); i++){
			list.add(pages.getImage(i));
		}
		
		return list;
	}

	void writeTiff(String tifPath)throws IOException{
		ArrayList list = getFaxPages();
		// The first image is encoded as the primary page and the rest are passed as extra images.
		// With no cover and zero pages, get(0) throws IndexOutOfBoundsException.
		RenderedImage rim = (RenderedImage)list.get(0);
		list.remove(0);

		// create always passes a path that ends in ".tif", so the suffix is added only for other
		// callers.
		final String filePath = tifPath.endsWith(".tif") ? tifPath : new String(tifPath + ".tif");
		OutputStream tifOut = new FileOutputStream(filePath);
		
		TIFFEncodeParam param = new TIFFEncodeParam();
		param.setCompression(32946);
		
		// Two RATIONAL extra fields are attached, each with the value 72/1.
		TIFFField[] extras = new TIFFField[2];
		long[][] res = new long[1][2];
		res[0][0] = 72;
		res[0][1] = 1;
		extras[0] = new TIFFField(282, TIFFField.TIFF_RATIONAL, 1, res);
		long[][] re2 = new long[1][2];
		re2[0][0] = 72;
		re2[0][1] = 1;
		extras[1] = new TIFFField(283, TIFFField.TIFF_RATIONAL, 1, re2);
		param.setExtraFields(extras);
		
		param.setExtraImages(list.iterator());
		
		ImageEncoder encoder =
			ImageCodec.createImageEncoder("TIFF", tifOut, param);
		
		encoder.encode(rim);
		tifOut.close();
	}

}
