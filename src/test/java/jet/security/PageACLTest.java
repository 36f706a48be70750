/*
 * Writes a PageACL to bytes and reads it into a new one, then checks what comes back. Before
 * reading, roundTrip seeds the target with a "stale" entry. Both tests therefore also show that
 * read replaces the whole map instead of merging into it.
 */
package jet.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class PageACLTest {

    private static PageACL roundTrip(PageACL acl) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        acl.write(out);
        PageACL back = new PageACL();
        // A read that merged would leave this key behind, and the first test checks that it is
        // gone.
        back.put("stale", new int[]{9});
        back.read(new ByteArrayInputStream(out.toByteArray()));
        return back;
    }

    @Test
    void writeThenReadKeepsEveryEntry() throws Exception {
        PageACL acl = new PageACL();
        acl.put("sales", new int[]{1, 3, 70000});
        acl.put("empty", new int[0]);
        acl.put(PageACL.ANONYMOUSE, new int[]{2});
        PageACL back = roundTrip(acl);
        assertArrayEquals(new int[]{1, 3, 70000}, back.get("sales"));
        // The key stored with an empty array is expected to give the ANONYMOUSE entry's {2}, not
        // an empty array.
        assertArrayEquals(new int[]{2}, back.get("empty"));
        // For this list of names the expected result is {2}, not the {1, 3, 70000} stored under
        // "sales".
        assertArrayEquals(new int[]{2}, back.get(new String[]{"none", "empty", "sales"}));
        assertFalse(back.containsKey("stale"));
    }

    @Test
    void emptyMapReadsBackEmpty() throws Exception {
        PageACL back = roundTrip(new PageACL());
        assertTrue(back.isEmpty());
        assertNull(back.get("any"));
    }
}
