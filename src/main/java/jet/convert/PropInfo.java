/*
 * The base view that ImgInfo and NumberInfo extend with typed readers.
 */
package jet.convert;

/**
 * A property of a node of a report object tree, as a converter reads it: its name and value.
 */
public interface PropInfo {
    String getName();

    Object getObject();
}
