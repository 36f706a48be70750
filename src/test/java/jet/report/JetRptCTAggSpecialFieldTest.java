/*
 * Checks that a crosstab's aggregate special field and aggregate field, tied to an aggregate info
 * only by the same Index, take their instance prefix from that info: field Amount with function
 * Sum gives AMOUNT_Sum.
 */
package jet.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class JetRptCTAggSpecialFieldTest {

    @Test
    void namesItselfAfterTheAggregateReadFromTheReport() {
        // as a report read from its file holds them: the aggregate info has only its plain values
        JetRptCTCrossTab crossTab = new JetRptCTCrossTab();
        JetRptCTAggInfo info = new JetRptCTAggInfo();
        info.setPrimUnit("Function", "Sum");
        info.setPrimUnit("RelativeField", "Amount");
        info.setInt("Index", 1);
        // All three objects go into one crosstab, so the fields can find the info by index there.
        crossTab.add(info);
        JetRptCTAggSpecialField special = new JetRptCTAggSpecialField();
        special.setInt("Index", 1, 0);
        crossTab.add(special);
        JetRptCTAggField field = new JetRptCTAggField();
        field.setInt("Index", 1, 0);
        crossTab.add(field);

        assertEquals("AMOUNT_Sum", special.getInstancePrefix());
        assertEquals("AMOUNT_Sum", field.getInstancePrefix());
    }
}
