/*
 * An immutable holder of the factory an XML instance is read through; the factory is stored as
 * given, null included.
 */
package jet.dataengine.api.datasource.xml;

import jet.datasource.InputStreamFactory;

/**
 * An XML instance read from a stream; the factory opens a new stream each time the instance is
 * read.
 */
public class InstanceStreamInfo {
    private final InputStreamFactory streamFactory;

    public InstanceStreamInfo(InputStreamFactory streamFactory) {
        this.streamFactory = streamFactory;
    }

    public InputStreamFactory getStreamFactory() {
        return streamFactory;
    }
}
