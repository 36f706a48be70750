/*
 * Copies every part of a log4j event except the location information, which is passed as null, so
 * kept copies keep the level, message, thread, NDC and throwable.
 */
package jet.log;

import org.apache.log4j.spi.LoggingEvent;

/**
 * A logging event kept by JRMemoryAppender for the engine run that logged it.
 */
public class JRLoggingEvent extends LoggingEvent {
    public JRLoggingEvent(LoggingEvent e) {
        super(e.getFQNOfLoggerClass(), e.getLogger(), e.getTimeStamp(), e.getLevel(), e.getMessage(),
                e.getThreadName(), e.getThrowableInformation(), e.getNDC(), null, e.getProperties());
    }
}
