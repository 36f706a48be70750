/*
 * Works out the column-level security of a data set for one user once, in the constructor; the
 * three getters then only read the results. The constructor returns early with no security when
 * the data set has no valid column-level ACL. It denies everything to a user without a name.
 * Otherwise it asks a PermissionManager, and limits the per-column check to the columns that
 * usedColumns gathers from the listed report views.
 */
package jet.rptservice.pub;

import java.security.acl.NotOwnerException;
import java.util.Vector;

import jet.acl.ACLException;
import jet.acl.JetAcl;
import jet.acl.PermissionManager;
import jet.cs.jacl.JPermissionLinkException;
import jet.cs.jacl.JPolicyLinkException;
import jet.cs.jacl.SecurityData;
import jet.reportset.JSecurityEntryException;
import jet.reportset.JetRptDataSet;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.util.Tools;
import jet.server.api.SecurityContext;
import jet.universe.JetUUniverse;
import jet.util.StringTools;

/**
 * The column-level security of one data set for a user: over the columns (db fields and
 * formulas) that the given report views map from the data set, whether security applies, whether
 * every column is denied, and which columns are. As for a data container, a user without a name
 * is denied every column and an administrator none.
 */
public class JColumnSecurityContainer
{
	private boolean doCLS = false;
	private boolean denyAll = false;
	/**
	 * Starts empty, so getDeniedColumns returns an empty array when the constructor returns early
	 * or when every column is allowed.
	 */
	private Vector deniedColumns = new Vector();

	public JColumnSecurityContainer( JetUUniverse universe, JetRptDataSet dataSet, String userName,
		SecurityData securityData, SecurityContext secCxt, JRptSetEngine rptSetEngine, String[] reportNames,
		Vector[] reportViews )
		throws JSecurityEntryException, JPermissionLinkException, JPolicyLinkException, NotOwnerException,
		ACLException
	{
		JetAcl acl = dataSet.getAcl();
		if( acl == null || !acl.isValidCLS() )
			return;
		// A blank name in either place counts as no user: when a security context is given, its
		// user name is checked as well as userName.
		if( StringTools.nullOrAllSpaces( userName )
			|| ( secCxt != null && StringTools.nullOrAllSpaces( secCxt.getUserName() ) ) )
		{
			doCLS = true;
			denyAll = true;
			return;
		}
		PermissionManager mgr = null;
		// Without a security context the user is looked up by name with the given security data;
		// with one, the context decides both the admin check and the permission manager. An
		// administrator leaves mgr null, so doCLS stays false.
		if( secCxt == null )
		{
			if( !acl.isAdminUser( userName ) )
				mgr = new PermissionManager( acl, userName, securityData );
		}
		else if( !acl.isAdmin( secCxt ) )
			mgr = new PermissionManager( acl, secCxt );
		if( mgr == null )
			return;

		denyAll = mgr.isDenyAllColumns();
		// The per-column lookup is skipped when the manager allows or denies all columns, since
		// the answer does not depend on the column list then.
		if( !( mgr.isAllowAllColumns() || denyAll ) )
			deniedColumns = mgr.getDeniedColumns( usedColumns( dataSet.getName(), rptSetEngine, reportNames, reportViews ) );
		// Security applies only when something is denied and not everything is allowed; for
		// example, a deny-all manager gives doCLS true with an empty denied list.
		doCLS = ( deniedColumns.size() > 0 || denyAll ) && !mgr.isAllowAllColumns();
	}

	private static Vector usedColumns( String dataSetName, JRptSetEngine rptSetEngine, String[] reportNames,
		Vector[] reportViews )
	{
		Vector columns = new Vector();
		// reportNames and reportViews are matched by index. A report with no view vector at its
		// index, or one the report set center does not find, adds nothing.
		for( int i = 0; reportNames != null && i < reportNames.length; i++ )
		{
			ReportCenter rptCenter = rptSetEngine.getReportSetCenter().getReportCenter( reportNames[i] );
			Vector views = reportViews == null || i >= reportViews.length ? null : reportViews[i];
			for( int j = 0; rptCenter != null && views != null && j < views.size(); j++ )
			{
				ReportViewCenter rvc = rptCenter.getReportViewCenter( ( String )views.elementAt( j ) );
				if( rvc == null )
					continue;
				// Both mapping kinds, 0 and 2, of each view are merged into one list for the named
				// data set.
				Tools.merge( columns, rvc.getDataSetMappingFields( 0, dataSetName ) );
				Tools.merge( columns, rvc.getDataSetMappingFields( 2, dataSetName ) );
			}
		}
		return columns;
	}

	public boolean doCLS()
	{
		return doCLS;
	}

	public boolean denyAllColumns()
	{
		return denyAll;
	}

	public String[] getDeniedColumns()
	{
		return ( String[] )deniedColumns.toArray( new String[deniedColumns.size()] );
	}
}
