/*
 * One JCheckBox is reused for every cell. Each call loads it with the row's label and chosen flag,
 * plus the list's font, enabled state, colors and focus border, then returns the same component.
 */
package jet.swingviewer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * Shows a CheckData of the export dialog's format list as a check box: its label, ticked when
 * the format is chosen.
 */
class CheckRenderer extends JCheckBox implements ListCellRenderer
{
	CheckRenderer()
	{
		// Opaque so that the background set for each cell is actually painted instead of showing
		// the list behind it.
		setOpaque( true );
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
		boolean cellHasFocus)
	{
		// The list must hold only CheckData, or this cast fails.
		CheckData data = (CheckData) value;
		setText( data.getLabel() );
		setSelected( data.isSelected() );
		setFont( list.getFont() );
		setEnabled( list.isEnabled() );
		setBackground( isSelected ? list.getSelectionBackground() : list.getBackground() );
		setForeground( isSelected ? list.getSelectionForeground() : list.getForeground() );
		// A cell without focus gets no border, so the border of a focused cell never carries over
		// to the next.
		setBorder( cellHasFocus ? UIManager.getBorder( "List.focusCellHighlightBorder" ) : null );
		return this;
	}
}
