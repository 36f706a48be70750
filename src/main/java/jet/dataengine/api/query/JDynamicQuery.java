/*
 * Binds a query to a DataDescription, whose type tells what data is read, along with pass 1
 * formulas; both can be set and read, and every call may throw DSException.
 */
package jet.dataengine.api.query;

import jet.dataengine.api.DSException;
import jet.formula.JetRptFormula;

/**
 * A raw data query on data described at run time (a data description: SQL, a result set or a catalog query).
 */
public interface JDynamicQuery extends JRawDataQuery {
    DataDescription getDataDescription() throws DSException;

    void setDataDescription(DataDescription dataDescription) throws DSException;

    JetRptFormula[] getPass1Formulas() throws DSException;

    void setPass1Formulas(JetRptFormula[] pass1Formulas) throws DSException;
}
