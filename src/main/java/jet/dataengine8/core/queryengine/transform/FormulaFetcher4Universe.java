/*
 * Implements IFormulaFetcher over a JetUUniverse. Each lookup finds the resource named formulaName
 * under the fixed resourceName and converts a JetUFormula into a JetRptFormula.
 */
package jet.dataengine8.core.queryengine.transform;

import jet.formula.JetRptFormula;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;

public final class FormulaFetcher4Universe implements IFormulaFetcher{
    
    private final JetUUniverse universe;
    private final String resourceName;
    
    public FormulaFetcher4Universe(JetUUniverse universe,String resourceName)
    {
        this.universe = universe;
        this.resourceName = resourceName;
    }
    
    public JetRptFormula getJetRptFormula(String formulaName)
    { // 返回一个JetRptFormula对象，必须把JetRptFormula对象的formulainfo属性也设置了
        
        JetUResourceEntity entity;
        entity = this.universe.getResourceByName(resourceName, null,formulaName);
        
        // A null or non-formula resource fails the instanceof test. With assertions enabled the
        // assert throws AssertionError first; otherwise a RuntimeException follows.
        if(entity instanceof JetUFormula)
            return ((JetUFormula)entity).createJetRptFormula();
        assert false : "Formula Name is not a formula object!";
        throw new RuntimeException("Formula Name is not a formula object!");
    }

}
