/*
 * A read-only view of an image property that gives its URL, its local path and the name it shows.
 */
package jet.convert;

/**
 * An image property, as a converter reads it: where the image is found and its name.
 */
public interface ImgInfo extends PropInfo {
    String getURL();

    String getLocalPath();

    /** The image's name as the property shows it. */
    String getInspValue();
}
