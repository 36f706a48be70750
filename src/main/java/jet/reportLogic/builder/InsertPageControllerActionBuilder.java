/*
 * Builds the undoable action that inserts page-control markers into a container, in one of two
 * ways. One constructor sets up a single page breaker at an index. The other sets up a page start
 * and page end pair around a page panel and requires 0 <= startIndex <= endIndex. build picks the
 * case by whether pageBreaker is set.
 */
package jet.reportLogic.builder;

import jet.controls.JetContainable;
import jet.report.JetRptPageBreaker;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.PageContorllerAction;
import jet.reportset.JetRptReport;

public class InsertPageControllerActionBuilder extends InsertingActionBuilder {

   private JetRptReport report;
   private JetRptPagePanel pagePanel;
   private JetContainable container;

   private JetRptPageStart pageStart;
   private JetRptPageEnd pageEnd;
   private JetRptPageBreaker pageBreaker;

   private int startIndex;
   private int endIndex;

   public InsertPageControllerActionBuilder(Object report, Object pagePanel,
           Object container, Object pageStart, Object pageEnd,
           int startIndex, int endIndex) {

       // Rejects a negative start or an end before the start with ActionBuilderException, before
       // any field is set.
       if (startIndex >= 0 && startIndex <= endIndex) {
           this.report = (JetRptReport) report;
           this.pagePanel = (JetRptPagePanel) pagePanel;
           this.container = (JetContainable) container;

           this.pageStart = (JetRptPageStart) pageStart;
           this.pageEnd = (JetRptPageEnd) pageEnd;

           this.startIndex = startIndex;
           this.endIndex = endIndex;
       } else {
           throw new ActionBuilderException(new ArrayIndexOutOfBoundsException());
       }
   }

   /**
    * Breaker form: the page panel, start and end markers stay null and the index is not
    * range-checked.
    */
   public InsertPageControllerActionBuilder(Object report, Object container, Object pageBreaker,
          int index) {
      this.report = (JetRptReport) report;
      this.container = (JetContainable) container;
      this.pageBreaker = (JetRptPageBreaker)pageBreaker;
      this.startIndex = index;
  }

   public Action build() {

       // A non-null breaker selects the single-insert path; otherwise the pair fields from the
       // other constructor are used.
       if (pageBreaker != null) {
           PageContorllerAction a1 = new PageContorllerAction();
           a1.prepareToInsert(this.container, this.pageBreaker, startIndex);
           getAction().addAtomicAction(a1);
       } else {

           // The end marker's insert is queued before the start marker's insert.
           PageContorllerAction a1 = new PageContorllerAction();
           a1.prepareToInsert(this.container, this.pageEnd, this.endIndex);
           getAction().addAtomicAction(a1);

           PageContorllerAction a2 = new PageContorllerAction();
           a2.prepareToInsert(this.container, this.pageStart, this.startIndex);
           getAction().addAtomicAction(a2);

           // After both inserts, each marker is pointed at the page panel, end first and then
           // start.
           PageContorllerAction a3 = new PageContorllerAction();
           a3.prepareToSetPageReference(this.pageEnd, this.pagePanel);
           getAction().addAtomicAction(a3);

           PageContorllerAction a4 = new PageContorllerAction();
           a4.prepareToSetPageReference(this.pageStart, this.pagePanel);
           getAction().addAtomicAction(a4);
       }

       return getAction();
   }

}
