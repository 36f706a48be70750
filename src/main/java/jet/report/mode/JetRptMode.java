/*
 * Picks the renderer that shows a report object by matching each renderer child's type code
 * against currentRenderType, which setCurrentRenderType changes.
 */
package jet.report.mode;

import java.util.Vector;

import jet.controls.JetNumber;
import jet.report.JetRptContainer;
import jet.report.mode.common.RptMode;
import jet.report.mode.renderer.JetRptRenderer;

/**
 * The web mode of a report object: its renderers (children) and the type of the current one.
 */
public class JetRptMode extends JetRptContainer implements RptMode
{
	/**
	 * Type code that is compared with getRenderType of each child; it defaults to 0.
	 */
	public JetNumber currentRenderType;

	public JetRptMode()
	{
		currentRenderType = new JetNumber( this, "CurrentRender", 0 );
	}

	public String getInstancePrefix()
	{
		return "Mode";
	}

	/** The renderer of the current type, else the first renderer, or null when there is none. */
	public JetRptRenderer getCurrentRender()
	{
		Vector v = getChildren();
		JetRptRenderer first = null;
		// Children are scanned in order, so the first renderer of the matching type wins and
		// non-renderer children are skipped. Example: with renderers of types 2 then 5 and current
		// type 5, the second comes back; with current type 7 nothing matches, so the first comes
		// back.
		for( int i = 0; i < v.size(); i++ )
		{
			if( v.elementAt( i ) instanceof JetRptRenderer )
			{
				JetRptRenderer r = (JetRptRenderer) v.elementAt( i );
				if( r.getRenderType() == currentRenderType.get() )
					return r;
				if( first == null )
					first = r;
			}
		}
		return first;
	}

	public void setCurrentRenderType( int type )
	{
		currentRenderType.set( type );
	}
}
