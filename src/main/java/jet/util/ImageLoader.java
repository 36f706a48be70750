/*
 * Finds the bytes for a named picture and turns them into an AWT Image. Bytes come first from the
 * pictures of any open result file, then from a file resolved against the base, then from a URL.
 * saveChgByMapping writes named pictures into a result stream, loadChgByMapping registers them
 * under the result file's name, and releaseChgByMapping unregisters them. The static maps are
 * shared by all loaders, and each image's detected type is remembered for getImageType.
 */
package jet.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads the pictures that reports name: a file name is found against a base (a folder, or the
 * file of the catalog or report it belongs to), anything else is read as a URL. The pictures
 * that formulas chose while a result file was written are kept in that file; while it is open
 * they are served from it by name.
 */
public class ImageLoader {
    /** Result file to its pictures (name to bytes), while it is open. */
    private static final Hashtable mappedImages = new Hashtable();
    /** The picture type of each image made here. */
    private static final Map imageTypes = new WeakHashMap();

    /**
     * Fixed per loader. The name is looked up among the result-file pictures before being read as
     * a file or URL.
     */
    private final String basePath;
    private final String name;

    public ImageLoader(String basePath, String name) {
        this.basePath = basePath;
        this.name = name;
    }

    /** Whether the name is a file path rather than a URL (a scheme of two or more letters). */
    public static boolean isFileFormat(String name) {
        int colon = name == null ? -1 : name.indexOf(':');
        if (colon < 2) {
            return true;
        }
        for (int i = 0; i < colon; i++) {
            if (!Character.isLetter(name.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The file of the name: an absolute name as it is, else the name in the base folder (the
     * base file's folder when the base is a file).
     */
    public static String getFilePath(String basePath, String name) {
        if (name == null) {
            return null;
        }
        File f = new File(name);
        // An absolute name, or a missing or empty base, uses the name alone.
        if (f.isAbsolute() || basePath == null || basePath.length() == 0) {
            return f.getPath();
        }
        File base = new File(basePath);
        // The base stands for a file, so its folder is used, when it is an existing file or a path
        // that does not exist with a dot after its first character. For example, base "/r/a.cls"
        // and name "p.gif" give "/r/p.gif".
        if (base.isFile() || (!base.exists() && base.getName().indexOf('.') > 0)) {
            base = base.getParentFile();
        }
        return new File(base, name).getPath();
    }

    /** The root of the path ("/" or a drive such as "C:\"), or "" for a relative path. */
    public static String getRootPath(String path) {
        // The absolute form is matched against each file system root. A relative path still gives
        // "" even though its absolute form has a root.
        File f = new File(path).getAbsoluteFile();
        File[] roots = File.listRoots();
        for (int i = 0; i < roots.length; i++) {
            if (f.getPath().startsWith(roots[i].getPath())) {
                return new File(path).isAbsolute() ? roots[i].getPath() : "";
            }
        }
        return "";
    }

    private byte[] readBytes() throws IOException {
        // Pictures held for open result files win over the disk and network. The first open result
        // file holding the name supplies the bytes.
        for (Object pictures : mappedImages.values()) {
            byte[] b = (byte[]) ((Map) pictures).get(name);
            if (b != null) {
                return b;
            }
        }
        if (isFileFormat(name)) {
            return Files.readAllBytes(new File(getFilePath(basePath, name)).toPath());
        }
        // The stream is closed by try-with-resources even when reading fails.
        try (InputStream in = new URL(name).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The picture and its type (PictureFileFormatDetector's code); {null, -1} if unreadable. */
    public Object[] loadImageDesc() {
        try {
            byte[] b = readBytes();
            Image image = loadImage(b);
            // Only an IOException gives the {null, UNKNOWN} result. Empty bytes instead give a
            // null image, and getImageType maps null to UNKNOWN as well.
            return new Object[] {image, Integer.valueOf(getImageType(image))};
        } catch (IOException e) {
            return new Object[] {null, Integer.valueOf(PictureFileFormatDetector.UNKNOWN)};
        }
    }

    public Image loadImage() {
        return (Image) loadImageDesc()[0];
    }

    /** The picture of the bytes (BMP through BitmapReader, other types through AWT). */
    public static Image loadImage(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // The type is detected from the bytes themselves, not from the name.
        int type = PictureFileFormatDetector.getPictureFileType(bytes);
        Image image;
        if (type == PictureFileFormatDetector.BMP) {
            // A BMP that BitmapReader cannot decode gives null, and its type is not recorded.
            BitmapReader r = BitmapReader.loadFromBMP(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes)));
            if (r == null) {
                return null;
            }
            image = Toolkit.getDefaultToolkit().createImage(r.getMemImgSrc());
        } else {
            image = Toolkit.getDefaultToolkit().createImage(bytes);
        }
        // The image is the key of a WeakHashMap, so its entry goes once the image is no longer
        // referenced. The lock is taken because WeakHashMap does no locking of its own.
        synchronized (imageTypes) {
            imageTypes.put(image, Integer.valueOf(type));
        }
        return image;
    }

    /** The type of a picture made here, else -1. */
    public static int getImageType(Image image) {
        synchronized (imageTypes) {
            Integer t = image == null ? null : (Integer) imageTypes.get(image);
            return t == null ? PictureFileFormatDetector.UNKNOWN : t.intValue();
        }
    }

    /** Writes the named pictures (found against the base) into a result file. */
    public static void saveChgByMapping(DataOutput out, String basePath, List names) throws IOException {
        Map pictures = new Hashtable();
        // Unreadable names are left out and a repeated name is stored once, so the count written
        // can be less than names.size(). Because readBytes checks open result files first,
        // pictures served from one are written again here.
        for (int i = 0; i < names.size(); i++) {
            String n = (String) names.get(i);
            try {
                pictures.put(n, new ImageLoader(basePath, n).readBytes());
            } catch (IOException e) {
                // a picture that can't be read is not kept
            }
        }
        // Layout: a picture count, then for each picture its name as UTF, its byte length and its
        // bytes, which is the order loadChgByMapping reads back.
        out.writeInt(pictures.size());
        for (Object o : pictures.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            byte[] b = (byte[]) e.getValue();
            out.writeUTF((String) e.getKey());
            out.writeInt(b.length);
            out.write(b);
        }
    }

    /** Reads the pictures kept in a result file and serves them while it is open. */
    public static void loadChgByMapping(DataInput in, String resultFile) throws IOException {
        Map pictures = new Hashtable();
        // Reads exactly the layout saveChgByMapping writes. A count of zero or less reads nothing
        // further.
        for (int n = in.readInt(); n > 0; n--) {
            String key = in.readUTF();
            byte[] b = new byte[in.readInt()];
            in.readFully(b);
            pictures.put(key, b);
        }
        // Replaces any pictures already registered under this result file. They are served until
        // releaseChgByMapping is called for the same name.
        mappedImages.put(resultFile, pictures);
    }

    /** Stops serving the pictures of a result file. */
    public static void releaseChgByMapping(String resultFile) throws IOException {
        mappedImages.remove(resultFile);
    }
}
