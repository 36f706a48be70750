package jet.security;

import java.awt.Rectangle;
import java.io.IOException;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.datastream.Communicator;
import jet.datastream.DSPage;
import jet.datastream.DSSection;
import jet.datastream.DataStream;
import jet.datastream.RandomByteArrayOutputStream;
import jet.ie.ZipToolkit;
import jet.ie.io.PJFDataOutput;

/**
 * Exposes only the clientDS pages listed in pageIndexes, in that order. Filtered page n (1-based) is
 * clientDS page pageIndexes[n-1]. The other calls pass straight to clientDS.
 */
public class DataStreamFilter extends DataStream {
    
    private DataStream clientDS;
    private int[] pageIndexes;
    
    public DataStreamFilter(Communicator communicatorA, DataStream clientDSA, int[] pageIndexesA) {
        super(communicatorA);
        clientDS = clientDSA;
        pageIndexes = pageIndexesA;
    }
    
    public DSPage getPage(int aPageIndex) throws IOException, JRStopEngineException {
        // Page indexes are 1-based. Anything outside 1..pageIndexes.length yields null instead of an
        // exception.
        if(aPageIndex > 0 && aPageIndex <= pageIndexes.length) {
            return clientDS.getPage(pageIndexes[aPageIndex - 1]);
        } else {
            return null;
        }
    }
    
    public long[] saveTo(PJFDataOutput fixedDataA, Communicator communicatorA) throws JRStopEngineException, IOException { return saveTo(fixedDataA, communicatorA, false);}
    
    /**
     * Entry k is the output position where page k+1 starts. Example: position 100 and a 40-byte
     * first page give [100,140,...]. With zipped the offsets follow the gzipped sizes. Pages come
     * from communicatorA, not through pageIndexes.
     */
    public long[] saveTo(PJFDataOutput fixedDataA, Communicator communicatorA, boolean zipped) throws JRStopEngineException, IOException {
        int pageNum = communicatorA.getPageNum();
        long[] returnValue = new long[pageNum];
        
        if (returnValue.length > 0) {
            returnValue[0] = fixedDataA.getPosition();
        }
        
        for (int i = 1; i <= pageNum; i++) {
            DSPage aDSPage = communicatorA.getPage(i);
            RandomByteArrayOutputStream pageOut = new RandomByteArrayOutputStream(aDSPage.length());
            aDSPage.write(new PJFDataOutput(pageOut));
            byte[] bytes = pageOut.toByteArray();
            if (zipped) bytes = ZipToolkit.GZip(bytes);
            {
                fixedDataA.write(bytes);
            }
            if (i != pageNum) {
                returnValue[i] = returnValue[i - 1] + bytes.length;
            }
            pageOut.close();
        }
        
        return returnValue;
        
    }
    
    public boolean isEngineFinished() {
        return this.clientDS.isEngineFinished();
    }
    
    public Rectangle getPageArea() {
        return clientDS.getPageArea();
    }
    
    public Rectangle getPrintableArea() {
        return clientDS.getPrintableArea();
    }
    
    public int ie() {
        return clientDS.ie();
    }
    
    public Long getPageEntry(int pageIndexA) {
        // Uses the same 1-based translation as getPage.
        return clientDS.getPageEntry(pageIndexes[pageIndexA - 1]);
    }
    
    public void clearMem() {
        clientDS.clearMem();
    }
    
    public void sort(DSSection targetA, DbValue dbValueA, boolean ascending) throws JRStopEngineException {
        this.clientDS.sort(targetA, dbValueA, ascending);
    }
}
