package jet.util;

/**
 * Marks a report object that holds media (picture) data; its MediaType property is one of the
 * picture types of PictureFileFormatDetector.
 */
public interface MediaType {
}
