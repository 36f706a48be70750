/*
 * Checks the low-level pieces of the result file format. It writes a placeholder offset and
 * patches it once the section's position is known. It checks that a block input stream reads no
 * further than its length. It saves RSD sections to a byte stream and loads them back. saved
 * serializes a section and returns a stream over the bytes for load.
 */
package jet.ie;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Vector;

import jet.ie.io.FileBlockInputStream;
import jet.ie.io.FileBlockOutputStream;
import jet.ie.io.PJFDataOutput;
import jet.util.RAFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RSDSectionsTest {

  @TempDir Path dir;

  private static DataInputStream saved(RSDObject o) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    o.save(new DataOutputStream(bytes));
    return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
  }

  @Test
  void anOffsetLeftOpenIsPatchedInPlaceAsTheSaveControlerDoes() throws Exception {
    File f = dir.resolve("r.rsd").toFile();
    RAFile raf = new RAFile(f, "rw");
    PJFDataOutput out = new PJFDataOutput(new FileBlockOutputStream(raf));
    out.writeUTF("head");
    // A long is reserved for the section's offset, which is not known until the section starts.
    long slot = out.getPosition();
    out.writeLong(0);
    long section = out.getPosition();
    out.writeInt(42);
    long end = out.getPosition();
    // Goes back to fill the slot with the section's start, then returns to the end; without the
    // second seek the next int would overwrite the bytes after the slot.
    out.seek(slot);
    out.writeLong(section);
    out.seek(end);
    out.writeInt(7);
    out.close();

    RAFile in = new RAFile(f, "r");
    assertEquals("head", in.readUTF());
    // The reader follows the patched offset straight to 42, and 7 comes right after it with
    // nothing beyond.
    in.seek(in.readLong());
    assertEquals(42, in.readInt());
    assertEquals(7, in.readInt());
    assertEquals(in.length(), in.getPosition());
    in.close();
  }

  @Test
  void aBlockReadStopsAtTheBlockEnd() throws Exception {
    File f = dir.resolve("b").toFile();
    RAFile raf = new RAFile(f, "rw");
    raf.write(new byte[] {1, 2, 3, 4, 5});
    // The stream starts at the file's current position, byte 1, and reset(3) limits it to three
    // bytes, so a five-byte read returns 2, 3 and 4, then end of stream.
    raf.seek(1);
    FileBlockInputStream in = new FileBlockInputStream(raf);
    in.reset(3);
    byte[] b = new byte[5];
    assertEquals(3, in.read(b));
    assertArrayEquals(new byte[] {2, 3, 4, 0, 0}, b);
    assertEquals(-1, in.read());
    raf.close();
  }

  @Test
  void sectionsReadBackWhatTheyWrote() throws Exception {
    Hashtable images = new Hashtable();
    images.put("pic1", new byte[] {9, 8, 7, 7, 7, 7, 7});
    RSDImages zipped = new RSDImages(true, 131329);
    zipped.setSrc(images);
    // manage must report true once the source table is set, before the section is saved.
    assertTrue(zipped.manage());
    RSDImages back = new RSDImages(true, 131329);
    back.load(saved(zipped));
    assertArrayEquals((byte[]) images.get("pic1"), (byte[]) ((Hashtable) back.getSrc()).get("pic1"));

    Vector infos = new Vector();
    infos.add(new RSDRptInfo(0, "Sales", "view", null, 3));
    RSDIndexInfo index = new RSDIndexInfo();
    index.setSrc(infos);
    RSDIndexInfo indexBack = new RSDIndexInfo();
    RSDRptInfo info = (RSDRptInfo) ((Vector) indexBack.load(saved(index))).get(0);
    // The info prints its fields joined by @, with the null written as null.
    assertEquals("0@view@Sales@null@3", info.toString());
    index.setSrc(null);
    // A section saved with no source loads back as null.
    assertNull(indexBack.load(saved(index)));

    Hashtable permissions = new Hashtable();
    permissions.put(Integer.valueOf(1), new String[] {"a", "b"});
    RSDPermissions p = new RSDPermissions();
    p.setSrc(permissions);
    RSDPermissions pBack = new RSDPermissions();
    // The loading section gets an empty table first; after load, key 1 has its names and an absent
    // key gives null.
    pBack.setSrc(new Hashtable());
    pBack.load(saved(p));
    assertArrayEquals(new String[] {"a", "b"}, pBack.getPermissionNames(1));
    assertNull(pBack.getPermissionNames(2));
  }
}
