package jet.controls;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.jupiter.api.Test;

public class JetImgPropertyTest {

    private static BufferedImage image(int w, int h) {
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        bi.setRGB(0, 0, 0xff0000);
        return bi;
    }

    /** An embedded image is written into the text form and read back from it. */
    @Test
    void embeddedImagesSurviveTheirTextForm() {
        JetImgProperty p = new JetImgProperty(null, "Picture");
        p.set("logo.png");
        p.setEmbedImage(image(3, 2));
        p.setEmbedImageType(3);
        String text = p.toString();
        assertTrue(text.indexOf("EMBED\u0007") >= 0, text);

        JetImgProperty q = new JetImgProperty(null, "Picture");
        q.set(text);
        assertTrue(q.isImageEmbed());
        assertEquals("logo.png", q.getInspValue());
        Image back = (Image) q.getObject();
        assertEquals(3, new javax.swing.ImageIcon(back).getIconWidth());

        JetImgVector v = new JetImgVector(null, "Images");
        Vector imgs = new Vector();
        imgs.add(image(4, 1));
        imgs.add(null);
        imgs.add(image(1, 5));
        v.setObject(imgs);
        String vt = v.toString();
        JetImgVector w = new JetImgVector(null, "Images");
        w.set(vt);
        Vector got = (Vector) w.getObject();
        assertEquals(3, got.size());
        assertEquals(4, ((Image) got.get(0)).getWidth(null));
        assertNull(got.get(1));
        assertEquals(5, ((Image) got.get(2)).getHeight(null));
    }

    @Test
    void namesAreKeptWhenNotEmbedded() {
        JetImgVector v = new JetImgVector(null, "Images");
        v.set("false" + JetVector.DELIM + "a.gif" + JetVector.DELIM + "b.gif");
        assertEquals(2, v.getImgNameList().size());
        assertFalse(v.isEmbed());
    }
}
