/*
 * Opens a SwingExportDialog and drives it from a second thread. The test relies on the constructor
 * not returning while the dialog is shown. The closer thread polls the open windows every 50 ms,
 * up to 200 times, or about ten seconds. When it finds the dialog it works on the event thread: it
 * collects every format label from the dialog's first JList, selects index 2 and disposes the
 * dialog, which lets the constructor return.
 */
package jet.swingviewer;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SwingExportDialogTest {

  /**
   * Depth-first search of the component tree that returns the first JList it meets, or null if
   * there is none.
   */
  private static JList findList(Container c) {
    for (Component child : c.getComponents()) {
      if (child instanceof JList) return (JList) child;
      if (child instanceof Container) {
        JList l = findList((Container) child);
        if (l != null) return l;
      }
    }
    return null;
  }

  @Test
  void theDialogShowsItsFormatsAndSwitchesPanelsUntilClosed() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
    List<String> labels = new ArrayList<>();
    Thread closer = new Thread(() -> {
      try {
        for (int i = 0; i < 200; i++) {
          for (Window w : Window.getWindows()) {
            if (w instanceof SwingExportDialog && w.isShowing()) {
              // invokeAndWait keeps the Swing calls on the event thread and finishes filling
              // labels before the closer thread returns.
              SwingUtilities.invokeAndWait(() -> {
                JList list = findList((Container) w);
                for (int j = 0; j < list.getModel().getSize(); j++)
                  labels.add(((CheckData) list.getModel().getElementAt(j)).getLabel());
                list.setSelectedIndex(2);
                w.dispose();
              });
              return;
            }
          }
          Thread.sleep(50);
        }
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    closer.start();
    SwingExportDialog dialog = new SwingExportDialog(null);
    // The join is capped at ten seconds. If the dialog was never found, labels stays empty and the
    // size check fails.
    closer.join(10000);

    assertEquals(8, labels.size());
    assertEquals("PDF", labels.get(2));
    // After a row is selected and the dialog closed, the delimiter is still expected to be a
    // comma.
    assertEquals(',', dialog.getDelimiter());
  }
}
