/*
 * Writes a udo.ini holding a comment line, one type that names three classes and one that names
 * only one, then registers it. Only the complete type is expected to be found. Its three class
 * names come back in order as the result creator, the result object and the render object.
 */
package jet.udo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UDOManagerTest {

  @Test
  void udoIniRegistersEachCompleteType(@TempDir Path dir) throws Exception {
    Path ini = dir.resolve("udo.ini");
    Files.writeString(ini, "# user defined objects\n"
        + "JRotator = a.RotCreator, a.RotResult, a.RotRender\n"
        + "Broken = a.OnlyCreator\n");
    UDOManager.RegisterUDO(ini.toString());
    UDODesc d = UDOManager.getUDO("JRotator");
    assertEquals("a.RotCreator", d.getJRObjectResultCreator());
    assertEquals("a.RotResult", d.getResultObject());
    assertEquals("a.RotRender", d.getRenderObject());
    assertNull(UDOManager.getUDO("Broken"));
  }
}
