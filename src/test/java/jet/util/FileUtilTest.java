/*
 * Tests FileUtil against a temporary report home: the style groups found in its style folder, and
 * copying files between folders, including a folder onto itself and a null source. Env's home and
 * temporary paths are static, so they are kept when each test instance is made and put back after
 * each test.
 */
package jet.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.Env;

class FileUtilTest {

  /** The report home the test sets is given back, so later tests don't find their folders deleted. */
  private final String envHome = Env.homePath, envTemp = Env.temporaryPath;

  @AfterEach
  void restoreEnv() {
    Env.homePath = envHome;
    Env.temporaryPath = envTemp;
  }

  @Test
  void styleGroupsAreTheStyleFilesOfTheReportHome(@TempDir Path home) throws Exception {
    Path style = Files.createDirectories(home.resolve("style"));
    Files.writeString(style.resolve("Blue_stl.xsd"), "");
    Files.writeString(style.resolve("Deep_Sea_stl.xsd"), "");
    Files.writeString(style.resolve("Blue.css"), "");
    // checkEnv points Env at the temporary home, where getStyleGroups reads the style folder.
    Env.checkEnv(home.toString());
    String[] groups = FileUtil.getStyleGroups();
    assertEquals("None", groups[0]);
    // "None" always comes first; the groups after it are compared as a set, so their order does
    // not matter.
    assertEquals(Set.of("Blue", "Deep_Sea"), new HashSet<>(Arrays.asList(groups).subList(1, groups.length)));
  }

  @Test
  void copiesFilesIntoAFolderUnderTheirNames(@TempDir Path dir) throws Exception {
    Path src = Files.createDirectories(dir.resolve("src"));
    Path dst = Files.createDirectories(dir.resolve("dst"));
    // Ten bytes past BUFFER_SIZE make the copy take more than one buffer.
    byte[] big = new byte[FileUtil.BUFFER_SIZE + 10];
    Arrays.fill(big, (byte) 7);
    Files.write(src.resolve("a.cls"), big);
    Files.writeString(src.resolve("b.cat"), "catalog");
    FileUtil.copyFiles(src.toString(), dst.toString(), new Vector<>(Arrays.asList("a.cls", "b.cat")));
    assertArrayEquals(big, Files.readAllBytes(dst.resolve("a.cls")));
    assertEquals("catalog", Files.readString(dst.resolve("b.cat")));

    // a folder onto itself is left alone
    FileUtil.copyFile(src.toString() + File.separator, src.toString(), "b.cat");
    assertEquals("catalog", Files.readString(src.resolve("b.cat")));
    FileUtil.copyFiles(new Vector<>(Arrays.asList(src.resolve("b.cat").toString())), src.toString());
    assertEquals("catalog", Files.readString(src.resolve("b.cat")));
    // A null source throws NullPointerException and no target file is left behind.
    assertThrows(NullPointerException.class, () -> FileUtil.copy(null, dst.resolve("x").toFile()));
    assertFalse(Files.exists(dst.resolve("x")));
  }
}
