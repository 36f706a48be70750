/*
 * Loads choice lists for report parameters whose import SQL depends on other parameters, so that
 * dependents' choices follow the values of the parameters they refer to. Parameters sit in two
 * tables keyed by upper-cased name, alongside one loaded universe. setChoiceValues and
 * paramValueChanged each work on a shallow clone of allParams. They follow referedBy links through
 * getRelatedParams to get the dependents in order, run each dependent's import SQL through
 * DataCollection, then copy the clone back into allParams for keys it already holds. release frees
 * the universe and drops the reference, so later loads pass a null universe.
 */
package jet.rptservice.design;

import com.mirevo.util.JRLog;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import jet.exception.InvalidParameterException;
import jet.formula.ParamDesc;
import jet.jetc.ReadFailureException;
import jet.rptservice.util.ReportTools;
import jet.universe.DataCollection;
import jet.universe.JetUUniverse;
import jet.universe.exception.UniverseFileException;
import jet.util.ParameterChangedListener;

/**
 * This class deals with several related paramters
 *
 */
public class RelatedParamManager implements ParameterChangedListener
{
	//----------------------------------------------------------------------------
	private Hashtable paramMap;
	/**
	 * Every parameter known to the manager; copyBack only overwrites keys already here, so
	 * parameters added from scripts on a working clone never enter it.
	 */
	private Hashtable allParams;
	private JetUUniverse universe;
	//----------------------------------------------------------------------------


	public RelatedParamManager (Hashtable paramMap, Hashtable allParams, JetUUniverse uFile)
	{
		// The tables are stored as given, so changes made later by copyBack and copyValues show up
		// in the caller's tables.
		this.paramMap = paramMap;
		this.allParams = allParams;
		this.universe = uFile;
	}

	/**
	 * 
	 * @param params null not allowed
	 * @param universeFile
	 * @throws ReadFailureException
	 * @throws UniverseFileException
	 */
	public RelatedParamManager (ParamDesc[] params, String universeFile) throws ReadFailureException, UniverseFileException
	{
		if(params == null)
		{
			throw new NullPointerException();
		}
		
		// Keys are upper-cased names, which makes lookups elsewhere case-insensitive; a later
		// parameter with the same name replaces an earlier one.
		paramMap = new Hashtable ();
		for(int i = 0 ; i < params.length; i++)
		{
			paramMap.put (params [i].getName ().toUpperCase (), params [i]);
		}
		
		allParams = new Hashtable ();
		// A separate table holding the same ParamDesc objects as paramMap.
		allParams.putAll (paramMap);

		universe = ReportTools.loadUniverse (universeFile);
	}
	
	/**
	 * 
	 * @param params null not allowed
	 */
	public static boolean hasCascadeParameter(ParamDesc[] params) 
	{
		if (params == null) {
			throw new NullPointerException();
		}
		
		// Returns true as soon as a parameter that refers to others imports a name matching,
		// ignoring case, any parameter in the same array (itself included); imports naming
		// parameters outside the array do not count.
		for (int i = 0; i < params.length; i++) {
			if (params[i].isReferOther()) 
			{
				Vector importNames = params[i].getImportParams ();
				for(int j = 0 ; j < importNames.size (); j++)
				{
					String pName = (String)importNames.elementAt (j);
					for(int k = 0; k < params.length; k++)
					{
						if(pName.equalsIgnoreCase (params [k].getName ()))
							return true;
					}
				}
			}
		}
		return false;
	}

    public void release ()
    {
        // The null check makes a second call do nothing.
        if (universe != null)
        {
            universe.free ();
            universe = null;
        }
    }

    /**
     * One parameter in the parameter array may contain more than one related parameters.
     * This method add the script referenced parameter to the parameter array.
     */
    private void addReferredParams (Hashtable tbParamArray)
    {
        if (tbParamArray == null)
            return;

        // Names gathered by addReferParamToVsortParams from each parameter's scripts; only those
        // found in paramMap and missing from the table are added, under upper-cased keys.
        Vector vParamsInScripts = new Vector ();
        Enumeration em = tbParamArray.elements ();
        ParamDesc pDesc = null;
        while (em.hasMoreElements ())
        {
            pDesc = (ParamDesc) em.nextElement ();

            //There is no script in native and import SQL...
            if (pDesc.getImportParams ().size () != 0)
                pDesc.addReferParamToVsortParams (paramMap, tbParamArray, vParamsInScripts);
        }

        //add the parameter referenced in scripts to the parameter array.
        String strVal = null;
        for (int i = 0; i < vParamsInScripts.size (); i++)
        {
            strVal = (String) vParamsInScripts.get (i);
            ParamDesc pRef = (ParamDesc) paramMap.get (strVal.toUpperCase ());
            if (tbParamArray.get (strVal.toUpperCase ()) == null && pRef != null)
                tbParamArray.put (strVal.toUpperCase (), pRef);
        }
    }

	/**
	 * Returns every parameter depending on pDesc directly or through others, ordered by
	 * sortReferParams, minus pDesc itself and minus those without import parameters; null when
	 * nothing refers to pDesc. Example: A referred by B and B by C sorts to A, B, C, and this
	 * returns B, C.
	 */
	private Vector getRelatedParams (ParamDesc pDesc)
	{
		Vector vParams = new Vector ();
		Hashtable tbRefer = new Hashtable ();

		if (!pDesc.isReferedBy ())
			return null;

		collectReferers (tbRefer, pDesc, paramMap);
		sortReferParams (vParams, tbRefer, pDesc);

		for (int i = 0; i < vParams.size (); i++)
		{
			if (((ParamDesc)vParams.get (i)).getName ().toUpperCase ().equals (pDesc.getName ().toUpperCase ()))
			{
				//last referer is itself
				vParams.remove (i);
				break;
			}
		}

		//remove parameter without import
		for (int i = 0; i < vParams.size (); i++)
		{
			Vector vImportParams = ((ParamDesc)vParams.get (i)).getImportParams ();
			if (vImportParams == null || vImportParams.isEmpty ())
			{
				vParams.remove (i);
			}
		}

		return vParams;
	}

	/**
	 * Collects pDesc and its referers (recursively) with their ReferedBy vectors.
	 *
	 * @param outHashTable
	 * @param pDesc
	 */
	private void collectReferers (Hashtable outHashTable, ParamDesc pDesc,
			Hashtable inHashTable)
	{
		// Cloned so that sortReferParams can strip entries from these vectors without touching the
		// parameters' own referedBy lists.
		Vector vRefers = (Vector) pDesc.getReferedBy ().clone ();
		ParamDesc pDescTmp = null;
		Vector v = null;

		// Keyed by the ParamDesc object itself; the first vector stored for a parameter is kept.
		if (!outHashTable.containsKey (pDesc))
		{
			outHashTable.put (pDesc, vRefers);
		}

		for (int i = 0; i < vRefers.size (); i++)
		{
			pDescTmp = (ParamDesc) vRefers.get (i);

			v = pDescTmp.getReferedBy () == null ? new Vector ()
					: (Vector) pDescTmp.getReferedBy ().clone ();
			// Only referers present in inHashTable are followed. One whose referedBy is null is
			// stored with an empty vector, so sortReferParams treats it as having no dependents.
			if (inHashTable.containsKey (pDescTmp.getName ().toUpperCase ()))
			{
				if (pDescTmp.isReferedBy ())
				{
					collectReferers (outHashTable, pDescTmp, inHashTable);
				}
				if (!outHashTable.containsKey (pDescTmp))
				{
					outHashTable.put (pDescTmp, v);
				}
			}
		}
	}

	/**
	 * Repeatedly takes a parameter whose remaining referer vector is empty, inserts it at the
	 * front and deletes its name from every other vector, so referred parameters land before their
	 * referers. Example: A→[B], B→[C], C→[] takes C, then B, then A, giving A, B, C. Hashtable
	 * enumeration order decides ties.
	 */
	private void sortReferParams (Vector output, Hashtable input,
			ParamDesc pDesc)
	{
		ParamDesc param = null;
		Vector params = null;
		boolean found = false;
		Enumeration em = input.keys ();

		while (em.hasMoreElements ())
		{
			param = (ParamDesc) em.nextElement ();
			params = (Vector) input.get (param);
			if (params == null || params.isEmpty ())
			{
				input.remove (param);
				output.add (0, param);
				found = true;
				// The Hashtable was just changed, so this enumeration is abandoned here and a
				// fresh one is taken below.
				break;
			}
		}

		if (input.size () > 0)
		{
			ParamDesc p = null;
			// When no vector is empty, pDesc's name is stripped from all vectors and the search
			// repeats with the same pDesc.
			if (!found)
			{
				//Remove the pDesc from ReferedBy Vector of other parameters
				em = input.keys ();
				while (em.hasMoreElements ())
				{
					p = (ParamDesc) em.nextElement ();
					params = (Vector) input.get (p);
					if (params != null && !params.isEmpty ())
					{
						for (int i = 0; i < params.size (); i++)
						{
							String sStr = ((ParamDesc) params.get (i)).getName ()
									.toUpperCase ();
							if (pDesc.getName ().toUpperCase ().equals (sStr))
								params.remove (i);
						}
					}
				}

				sortReferParams (output, input, pDesc);
			}
			else
			{
				//Remove the found parameter from ReferedBy Vector of other parameters
				em = input.keys ();
				while (em.hasMoreElements ())
				{
					p = (ParamDesc) em.nextElement ();
					params = (Vector) input.get (p);
					if (params != null && !params.isEmpty ())
					{
						for (int i = 0; i < params.size (); i++)
						{
							String sStr = ((ParamDesc) params.get (i)).getName ()
									.toUpperCase ();
							if (param.getName ().toUpperCase ().equals (sStr))
								params.remove (i);
						}
					}
				}
				sortReferParams (output, input, param);
			}
		}
	}

	/**
	 * Copy the values of inHashTable to outHashTable for keys already present in outHashTable
	 *
	 * @param outHashTable
	 * @param inHashTable
	 */
	private void copyValues (Hashtable outHashTable, Hashtable inHashTable)
	{
		String strKey = null;
		// Points paramMap entries at the working clone's entries before each query, so
		// getResultSet reads the working copy; only the out-side key is upper-cased.
		Enumeration em = inHashTable.keys ();
		while (em.hasMoreElements ())
		{
			strKey = (String) em.nextElement ();
			if (outHashTable.get (strKey.toUpperCase ()) != null)
				outHashTable.put (strKey.toUpperCase (),
						inHashTable.get (strKey));
		}
	}

	/**
	 * For each listed parameter with non-blank import SQL, runs the query and stores the first
	 * result vector as values and the second, if present, as display values. An empty result also
	 * sets the value to an empty string; otherwise the first choice becomes the default. With
	 * pReferParam given, the list is recomputed from it and vAllParams serves only as the null
	 * check.
	 */
	private void loadChoices (Vector vAllParams, ParamDesc pReferParam,
			Hashtable outHashTable, Hashtable inHashTable,
			JetUUniverse universeFile) throws ClassNotFoundException,
			SQLException, InvalidParameterException
	{
		ParamDesc pDesc;
		Vector[] rst = new Vector[2];

		if (vAllParams == null)
			return;


        Vector vParams;
		if (pReferParam == null)
            vParams = vAllParams;
		else
            vParams = getRelatedParams (pReferParam);

        int nlen = vParams.size ();
        for (int i = 0; i < nlen; i++)
		{
			pDesc = (ParamDesc) vParams.elementAt (i);
			// parameter values loaded. don't load again
			if (pReferParam == null && pDesc.isValuesNotEmpty ())
				continue;

            String sql = pDesc.getImportSql();
			if (sql != null && sql.trim().length () != 0)
			{
				DataCollection dataCollection = new DataCollection ();

				copyValues (outHashTable, inHashTable);

				rst = dataCollection.getResultSet (universeFile, pDesc, paramMap);
			}
			else
				continue;

			pDesc.setValues (rst[0], Locale.getDefault ());
			// With a single result vector, the values double as display values.
			pDesc.setShowValues (rst.length > 1 ? rst[1] : rst[0]);
			if (rst[0].isEmpty ())
				pDesc.setValue ("", Locale.getDefault ());
			if (rst[0] != null && !rst[0].isEmpty ())
				pDesc.setDefaultIndex (0);
		}
	}

	private static Vector valuesToList (Hashtable param)
	{
		Vector v = new Vector ();
		for (Iterator it = param.values ().iterator (); it.hasNext ();)
		{
			v.add (it.next ());
		}

		return v;
	}

	/**
	 * The clone is shallow, so ParamDesc objects are shared and values set while loading are
	 * visible through allParams, while entries added by addReferredParams stay in the clone.
	 */
	public ParamDesc[] setChoiceValues () throws SQLException,
			ClassNotFoundException, InvalidParameterException
	{
        //Set next parameter's choice values according the default values of
		// parameters that need to prompt user for input.

		Hashtable paramBackup = (Hashtable) allParams.clone ();

        // Add parameters referenced in the scripts to the parameter array.
		addReferredParams (paramBackup);

		// Load parameter choice values for each related parameter.
		loadChoiceValues (paramMap, paramBackup);
		//backup the result list.
		copyBack (paramBackup);

		return toDescArray (allParams);
	}

	/**
	 * Orders descs by the names in listVals, ignoring case, then appends the rest in HashMap
	 * order. Unknown or repeated names are skipped, and among descs sharing a name only the last
	 * is kept. Example: X, Y, Z with [z, x, q] gives Z, X, Y.
	 */
	public ParamDesc[] sortParamDescs (ParamDesc[] squential, List listVals)
	{
		if (squential == null || squential.length == 0 || listVals == null
				|| listVals.isEmpty ())
			return squential;

		HashMap map = new HashMap ();
		for (int i = 0; i < squential.length; i++)
		{
			map.put (squential[i].getName ().toUpperCase (), squential[i]);
		}

		Vector v = new Vector ();
		ParamDesc pd = null;
		for (int i = 0; i < listVals.size (); i++)
		{
			if ((pd = (ParamDesc) map.remove (((String) listVals.get (i)).toUpperCase ())) != null)
				v.addElement (pd);
		}

		if (!map.isEmpty ())
		{
			for (Iterator it = map.values ().iterator (); it.hasNext ();)
			{
				v.addElement (it.next ());
			}
		}

		return (ParamDesc[]) v.toArray (new ParamDesc[v.size ()]);
	}

	private void copyBack (Hashtable paramBackup)
	{
		Object objNew = null;
		Enumeration em = paramBackup.keys ();
		while (em.hasMoreElements ())
		{
			objNew = em.nextElement ();
			if (allParams.containsKey (objNew))
			{
				allParams.put (objNew, paramBackup.get (objNew));
			}
		}
	}

	/*
	 * Load choices according the default value of parameters.
	 */
	private void loadChoiceValues (Hashtable outHashTable, Hashtable inHashTable)
			throws SQLException, ClassNotFoundException,
			InvalidParameterException
	{
		// Every working-table parameter that others refer to triggers a reload of its dependents,
		// in enumeration order, so a dependent reachable from several parameters may be queried
		// more than once.
		for (Iterator iter = inHashTable.values ().iterator (); iter.hasNext ();)
		{
			ParamDesc list = (ParamDesc) iter.next ();
			Vector desc = list.getReferedBy ();
			if (null == desc || desc.isEmpty ())
				continue;
			loadChoices (getRelatedParams (list), list, outHashTable,
					inHashTable, universe);
		}
	}

	private ParamDesc[] toDescArray (Hashtable paramTable)
	{
		// The order follows the Hashtable's iteration, not any parameter order.
		ParamDesc[] returnPrompts = new ParamDesc[paramTable.size ()];
		int i = 0;
		for (Iterator iter = paramTable.values ().iterator (); iter.hasNext ();)
		{
			returnPrompts[i++] = (ParamDesc) iter.next ();
		}
		return returnPrompts;
	}

	/**
	 * Sets the named parameter, matched ignoring case, to pValue with a null locale and reloads
	 * its dependents' choices. Returns every parameter in allParams, or null if setting or loading
	 * throws, in which case copyBack is skipped. An unknown name loads nothing but still returns
	 * the list.
	 */
	public Vector paramValueChanged (String pName, String pValue)
	{
		Hashtable paramBackup = (Hashtable) allParams.clone ();
		ParamDesc pDesc = (ParamDesc) paramBackup.get (pName.toUpperCase ());
		if (pDesc != null)
		{
			try
			{
				pDesc.setValue (pValue, null); //input
				Vector vChilds = pDesc.getReferedBy ();
                if (vChilds != null && !vChilds.isEmpty ())
				{
					loadChoices (getRelatedParams (pDesc), pDesc, paramMap,
							paramBackup, universe);
				}
			}
			catch (Exception ex)
			{
				JRLog.error (2, ex.getMessage (), ex);
				return null;
			}
		}

		copyBack (paramBackup);
		return valuesToList (allParams);
	}
}
