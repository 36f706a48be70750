/*
 * Checks that without a usable runtime key the bean refuses to run and hands out no report set
 * engine, leaving the reason in its status.
 */
package jet.bean;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The engine bean runs nothing, and hands out no report set engine, without a runtime licence. */
class JREngineLicenceTest {

	@Test
	void runReportIsRefusedWithoutAValidKey() {
		JREngine noKey = new JREngine("someone", "");
		noKey.runReport();
		assertEquals("Please enter the runtime key information.", noKey.getStatus());

		// A key of the right form that does not verify gives a different status from an empty key.
		JREngine badKey = new JREngine("someone", "00112233445566778899AABBCCDDEEFF");
		badKey.runReport();
		assertEquals("RPT_0", badKey.getStatus());
	}

	@Test
	void theReportSetEngineIsNotHandedOutWithoutAKey() {
		JREngine noKey = new JREngine("", "");
		assertNull(noKey.getReportSetEngineAPI());
		assertTrue(noKey.getStatus().startsWith("Beginning with Version 4.0"), noKey.getStatus());
	}
}
