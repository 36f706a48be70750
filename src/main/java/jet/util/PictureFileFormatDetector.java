/*
 * Compares the first four bytes of picture data with the leading signature of each known format
 * and returns the matching MediaType code.
 */
package jet.util;

/**
 * Tells the picture format of data from its first bytes. The codes are those of the MediaType
 * property: 0 JPEG, 1 BMP, 3 PNG, 4 GIF (2 asks for detection); -1 is an unknown format.
 */
public class PictureFileFormatDetector {
    public static final int JPEG = 0;
    public static final int BMP = 1;
    /**
     * A request code only; getPictureFileType never returns it.
     */
    public static final int DETECT = 2;
    public static final int PNG = 3;
    public static final int GIF = 4;
    public static final int UNKNOWN = -1;

    public static int getPictureFileType(byte[] data) {
        // Data shorter than four bytes is always UNKNOWN, even when its first two bytes would
        // match JPEG.
        if (data == null || data.length < 4) {
            return UNKNOWN;
        }
        int b0 = data[0] & 0xff, b1 = data[1] & 0xff, b2 = data[2] & 0xff, b3 = data[3] & 0xff;
        if (b0 == 0xff && b1 == 0xd8) {
            return JPEG;
        }
        if (b0 == 'B' && b1 == 'M') {
            return BMP;
        }
        if (b0 == 0x89 && b1 == 'P' && b2 == 'N' && b3 == 'G') {
            return PNG;
        }
        if (b0 == 'G' && b1 == 'I' && b2 == 'F' && b3 == '8') {
            return GIF;
        }
        return UNKNOWN;
    }
}
