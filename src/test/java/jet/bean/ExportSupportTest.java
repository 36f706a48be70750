/*
 * Checks three helpers on their own: the Filenames pipe, which a reader polls while an exporter
 * thread adds page files; the MailInformation format flags and the Excel parameter built from its
 * settings; and EngineErrorImpl, which collects errors until cleared. The pipe test runs a second
 * thread, so getFilename must block until the asked index exists or the pipe is finished.
 */
package jet.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * The pieces the engine's HTML pipe, mail and error reporting rest on.
 */
class ExportSupportTest {

    @Test
    void pipeReaderWaitsForTheFileAndStopsAtTheEnd() throws Exception {
        Filenames files = new Filenames();
        AtomicInteger stopCode = new AtomicInteger();
        files.addStopListener(stopCode::set);
        Thread exporter = new Thread(() -> {
            files.add("page1.html");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            files.add("page2.html");
            files.finish(2);
        });
        exporter.start();
        // Index 1 is not there yet when the reader asks, so getFilename has to wait out the
        // exporter's 50 ms sleep; the reader has no sleep of its own.
        assertEquals("page2.html", files.getFilename(1));
        // After finish(2) the pipe holds two names, so index 2 answers null instead of blocking.
        assertNull(files.getFilename(2));
        exporter.join();
        files.stop();
        // The stop listener receives a code of 1 from stop(), not the count given to finish.
        assertEquals(1, stopCode.get());
    }

    @Test
    void mailCopyKeepsItsOwnFormatsAndSettingsReachTheParameters() {
        MailInformation info = new MailInformation();
        info.setMailFormat(JREngine.PDFFILEMAIL, true);
        info.setNoMarginPDF(true);
        // The copy must own its format flags: changing PDF and RST on it leaves the original with
        // PDF set and RST clear.
        MailInformation copy = info.copy();
        copy.setMailFormat(JREngine.PDFFILEMAIL, false);
        copy.setMailFormat(JREngine.RSTFILEMAIL, true);
        assertTrue(info.getMailFormat(JREngine.PDFFILEMAIL));
        assertFalse(info.isRSTFile());
        assertTrue(copy.isRSTFile());
        // An unknown format number reads as false rather than failing.
        assertFalse(info.getMailFormat(99));
        assertEquals(0, info.getPrecise(JREngine.PDFFILEMAIL));
        info.setIsBiff8(true);
        // With the Biff8 flag set, setExcelParam(1) is expected to yield a parameter with both
        // Biff8 and shape export on.
        info.setExcelParam(1);
        assertTrue(info.getExcelParameter().isBiff8());
        assertTrue(info.getExcelParameter().isExportShape());
    }

    @Test
    void errorListenerKeepsErrorsUntilCleared() {
        EngineErrorImpl errors = new EngineErrorImpl();
        // Before any error the list is null, not empty.
        assertNull(errors.getErrors());
        Exception first = new Exception("first");
        Exception second = new Exception("second");
        errors.noteError(Thread.currentThread(), first, 1, "export failed");
        errors.noteError(Thread.currentThread(), second, 2, "page skipped");
        assertEquals(2, errors.getErrors().size());
        assertSame(first, errors.getErrors().get(0));
        // getError, getErrorType and getStatus report the latest error, while getErrors keeps
        // every error in arrival order.
        assertSame(second, errors.getError());
        assertEquals(2, errors.getErrorType());
        assertEquals("page skipped", errors.getStatus());
        errors.clear();
        assertNull(errors.getErrors());
        // clear resets the list to null and the type to -1.
        assertEquals(-1, errors.getErrorType());
    }
}
