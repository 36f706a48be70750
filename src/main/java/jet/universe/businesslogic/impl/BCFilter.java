/*
 * A filter element of type BC_FILTER with its own instance prefix; all behaviour comes from
 * FilterImpl.
 */
package jet.universe.businesslogic.impl;

public class BCFilter extends FilterImpl {

    public BCFilter() {
        setElementType(BC_FILTER);
    }

    public String getInstancePrefix() {
        return "BCFilter";
    }
}
