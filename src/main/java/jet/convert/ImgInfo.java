package jet.convert;

/**
 * An image property, as a converter reads it: where the image is found.
 */
public interface ImgInfo extends PropInfo {
    String getURL();

    String getLocalPath();
}
