/*
 * Lets readers and writers ask which data version a stream handles.
 */
package jet.util;

/**
 * A stream that knows the version of the data it reads or writes.
 */
public interface VersionControlable {
    int getVersion();
}
