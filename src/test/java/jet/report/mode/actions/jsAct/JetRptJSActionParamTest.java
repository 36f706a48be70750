/*
 * Checks that cloning a JS action parameter gives the copy its own argument value. The original
 * value keeps the original parameter as its parent, and the copy holds a different object that
 * isEquals still finds equal.
 */
package jet.report.mode.actions.jsAct;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jet.report.mode.actions.argExp.JetRptAtomicParamConstArgExp;

class JetRptJSActionParamTest {

    @Test
    void aCloneHoldsItsOwnCopyOfTheValue() throws Exception {
        JetRptAtomicParamConstArgExp value = new JetRptAtomicParamConstArgExp();
        value.setConst("page");
        JetRptJSActionParam param = new JetRptJSActionParam("region", "String", value);
        JetRptJSActionParam copy = (JetRptJSActionParam) param.clone();
        assertSame(param, value.getParent());
        assertNotSame(value, copy.getArgumentValue());
        assertTrue(value.isEquals(copy.getArgumentValue()));
    }
}
