/*
 * Checks GroupInfo: how it stores the name and group column it was built with, how it remembers
 * the old column after a rename, and which option object each sort type gets.
 */
package jet.reportLogic.objectInfo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class GroupInfoTest {

  @Test
  void groupFieldKeepsBusinessNameAndColumnAndRemembersTheColumnBeforeARename() {
    GroupInfo group = new GroupInfo("Customers.Country", "Country", 0);
    assertEquals("Customers.Country", group.getBLName());
    assertEquals("Country", group.getGroupFieldName());
    assertSame(group, group.getGroupFieldInfo().getParent());
    // Before any rename there is no old field name.
    assertNull(group.getGroupFieldInfo().getOldFieldName());

    // A rename records the previous column as the old field name.
    group.setGroupFieldName("City");
    assertEquals("City", group.getGroupFieldName());
    assertEquals("Country", group.getGroupFieldInfo().getOldFieldName());
  }

  @Test
  void sortTypesZeroOneAndThreeTakeAdvancedOptionsTheOthersSpecifiedGroups() {
    // Sort types 0, 1 and 3 get an advanced option and no specified option. Type 2 gets the
    // reverse.
    for (int type : new int[] {0, 1, 3}) {
      GroupInfo group = new GroupInfo("B", "F", type);
      assertNotNull(group.getAdvOption(), "type " + type);
      assertNull(group.getSpecOption(), "type " + type);
    }
    GroupInfo specified = new GroupInfo("B", "F", 2);
    assertNull(specified.getAdvOption());
    assertNotNull(specified.getSpecOption());
  }
}
