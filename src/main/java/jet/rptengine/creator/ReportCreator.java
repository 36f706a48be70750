package jet.rptengine.creator;

import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptReportBody;
import jet.reportset.JetRptReport;
import jet.rptengine.JCommunicator;
import jet.rptengine.JRObjectResultCreater;
import jet.rptengine.StreamEngine;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptservice.api.exception.JRScheduleException;
import jet.security.DHTMLPageACL;
import jet.security.PageACL;
import jet.table.TableCreator;
import jet.util.CPUToken;
import jet.util.Propertiable;

/**
 * A ReportCreator lays out the report body page by page, waits for the
 * demanded page in on-demand mode, hands the CPU token to and from the
 * StreamEngine and collects the page security information.
 */

public class ReportCreator extends AbstractCreator {

    /**
     * report to be layed out
     */
    JetRptReport report;

    // security information
    private Hashtable creatorSecurity = new Hashtable();
	/**
	 * Pages visible to every user go to publicSecurity. Pages numbered past the communicator's
	 * page count wait in tempSecurity until makePageACL merges them in.
	 */
	private SecurityInfo publicSecurity = new SecurityInfo( "public" );
	private SecurityInfo tempSecurity = new SecurityInfo( "temp" );
	private AbstractCreator currentCreator = null;

	// total time spent on data I/O. It is subtracted from the elapsed
	// time between two token hand-offs
	private long dataIOTime = 0;

    //the stream engine this creator belongs to
    private StreamEngine streamEngine = null;

    //keep the current ReportBodyCreator
    private ReportBodyCreator bodyCreator = null;

 	// cpu token
	private CPUToken token = null;

	// time of the latest token check
	private long tokenCheckTime;

    public ReportCreator() {
    }

    public ReportCreator(JetRptReport report){
        this.report= report;
    }

    /**
     * method to layout the report
     */
    public JRVisiableResult doLayout(boolean isRoutine)
        throws UserException, JRScheduleException, DSException,
        JRStopEngineException {

        JRLog.indent( "report creator" );

        // The body creator is built on the first call only; later calls go on with the same body
        // creator.
        if (bodyCreator == null) {
            init();
        }

        while (true) {

            if (env.isOnDemand() && !env.engine.singleThread) {
                if (JRLog.isTrace(6)) {
                    JRLog.trace(6,"in method of doLayout() in ReportCreator, before waiting for onDemandPage, "
								+ "this.env.getDemandPageNumber() is: "
								+ env.getDemandPageNumber() + "; SteamEngine is:" + streamEngine + "; env is:" + env);

                }
				synchronized (this) {
                    // Waits while the communicator is past the demanded page, polling every 300
                    // ms. A demanded page of -1 means no page is requested, and a stop ends the
                    // wait.
                    while ((!env.beSotpping())
                        && (env.getDemandPageNumber() != -1)
                        && (env.engine.communicator.getCurPage().getPageNum()>
						env.getDemandPageNumber())) {
                        if (JRLog.isTrace(6)) {
                            JRLog.trace(6,"in method of doLayout() in ReportCreator, waiting for onDemandPage, "
								+ "this.env.getDemandPageNumber() is: "
								+ env.getDemandPageNumber() + "; SteamEngine is:" + streamEngine + "; env is:" + env);

                        }
                        // The stream engine stays marked paused while this thread waits; both
                        // exits below clear the flag again.
                        streamEngine.setPaused(true);
                            try {
                                // An interrupt is only logged, and the loop checks its conditions
                                // again.
                                wait(300);
                            } catch (InterruptedException e) {
                                if (JRLog.isError(2)) {
                                    JRLog.error(2,e);
                                }
                            }
                        }

                    if (env.beSotpping()) {
                        streamEngine.setPaused(false);
                        throw new JRStopEngineException();
                    }
                }
            }
            streamEngine.setPaused(false);
            acquireToken();
            // A stop seen after taking the token ends the layout with null, after the environment
            // is stopped and the communicator faulted.
            if (env.beSotpping()) {
                env.stop();
                env.engine.communicator.fault();
                return null;
            } else {
                if (JRLog.isTrace(6)) {
                    JRLog.trace(6,6300003,bodyCreator);
                }
                JRVisiableResult rtResult = bodyCreator.doLayout(false);
                // attach all component level values to this result
                if( rtResult != null ) {
                	// Every column of the current record is copied into the result, keyed by
                	// column name. A null name is stored as "null", and with duplicate names the
                	// later column wins. Values are cloned so that later records do not change
                	// them.
                	JRecord record = bodyCreator.layoutManager.getCurrentRecord();
					int size = record.columnCount();
					Hashtable map = new Hashtable();
					for( int i = 0; i < size; i++ ) {
						DbValue value = record.getCell(i);
						String key = value.getColDesc().getColName();
						if( key == null ) {
							key = "null";
						}
						// save a clone of the value
						map.put( key, value.clone() );
					}
					rtResult.setAllCompLevelValues( map );
					// write this result out
                	((JCommunicator)env.engine.getCommunicator()).append(rtResult);
                }
                if (JRLog.isTrace(6)) {
                    JRLog.trace(6,6300004,rtResult);
                }
                ((JCommunicator)env.engine.getCommunicator()).breakPage();//break the page after print the body
                releaseToken(); // page	finished

                // A new page context is started only when the environment holds any.
                if (env.getPageContextSize() > 0) {
                    env.startANewPageContext();
                }

                if (JRLog.isTrace(6)) {
                    JRLog.trace(6,5300001,new Integer(bodyCreator.getStateCode()));
                }

            }

            // State code 0 ends the loop; any other value lays out another page with a new wait
            // and token hand-off.
            if (bodyCreator.getStateCode() == 0) {
                break;
            }
        }
        if (JRLog.isAd()) {
            JRLog.print(
                new StringBuffer()
                        .append("layout engine get Grouptree times :")
                        .append(groupTreeCount())
                        .toString());
        }

		// No ACL is built when the environment lays out logic pages.
		if( ! env.isLogicPage() )	{
			env.engine.setPageACL( makePageACL() );
		}
        if (JRLog.isTrace(4)) {
            JRLog.trace(4,4300001);
        }

        JRLog.deIndent( "report creator" );
        // Results are handed to the communicator, so this method always returns null.
        return null;
    }

 	// acquire the CPU token
    private void acquireToken()	{
		// currentCreator is cleared at the start of each page; without a token nothing else
		// happens.
		currentCreator = null;
		if( token != null ) {
			token.checkToken( getStreamEngine(), 0, true );
			getStreamEngine().setHasToken( 1 );
			tokenCheckTime = System.currentTimeMillis();
		}
	}

	// release the CPU token and reserved time
    private void releaseToken()	{
		// Reports the time held minus all data I/O time. For example, taken at 1000 ms and
		// released at 1500 ms with 120 ms of I/O gives 380.
		if( token != null ) {
			// the data I/O time is subtracted from the elapsed time
			long newTime = System.currentTimeMillis()
				- tokenCheckTime - dataIOTime;
			token.checkToken( getStreamEngine(), newTime, false );
			getStreamEngine().setHasToken( -1 );
		}
	}

    /**
     * get the execute environment which is the collection
     * of the state informations
     * @return ExecuteEnv
     */
    public ExecuteEnv getEnv() {
        return env;
    }

    /**
     * set the content of the execute environment, the state information
     * which is used among the other components
     * @param env ExecuteEnv
     */
    public void setEnv(ExecuteEnv env) {
        this.env = env;
    }

    /**
     * initialization: creates and initializes the creator of the report body
     */
    public void init() throws UserException, JRStopEngineException, JRScheduleException {
        if (JRLog.isTrace(4)) {
            JRLog.trace(4,4300002,report.getChildren());
        }

		// The NLS flag is changed only when the report defines the property, which must hold a
		// JetBoolean.
		Propertiable nls = report.getPropertyByName( "nationalLanguageSupport" );
		if( nls != null ) {
			env.setNeedNLS(((JetBoolean)nls).get());
		}

		// Only the first JetRptReportBody child gets a creator.
		for (int i = 0; i < report.getChildren().size(); ++i) {


			if (report.getChildren().get(i) instanceof JetRptReportBody) {
                if (JRLog.isTrace(6)) {
                    JRLog.trace(6,5300002);
                }
				bodyCreator =
					(ReportBodyCreator) CreatorFactory.getCreator(
                        (JetRptReportBody) report.getChildren().get(i),env);
                env.setRootCreator(bodyCreator);
                // the run's table of contents: the body hangs its entries from its root
                env.engine.communicator.setDSTOC(JRObjectResultCreater.createDSTOC(report.getTOC()));
                bodyCreator.init();
				break;
			}
		}

	}

    /**
     * this creator has no template.
     */
    public JRObjectTemplate getTemplate() {
        return null;
    }
    /**
     * create PageACL from the collected security information.
     *
     * @return PageACL The value item is array of integer.
     */
    public PageACL makePageACL()	{
		// Null when no non-public creator has recorded a page.
		if (creatorSecurity.isEmpty())
			return null;

        Enumeration eachCreator = creatorSecurity.elements();

		PageACL groups = null;
		Hashtable securityGroup = null;
		PageACL acl;
		//if JReportEngine is running in the BE of DHTML
		boolean isDHTML = env.engine.isDHTML();

		if( isDHTML )	{
        	acl = new DHTMLPageACL();
		}
		else	{
			acl = new PageACL();
		}

		// merge the temp information into the public pages
		int tmpCount = tempSecurity.pageCount;
		// Pages held back in tempSecurity count as public from here on, and the temp list is
		// emptied.
		while( --tmpCount >= 0 ) {
			publicSecurity.add(tempSecurity.pages[tmpCount]);
		}
		tempSecurity.pageCount = 0;

		while (eachCreator.hasMoreElements()) {
			Hashtable sGroups = (Hashtable)eachCreator.nextElement();
			Enumeration eachGroup = sGroups.elements();

			while (eachGroup.hasMoreElements()) {
				SecurityInfo security = (SecurityInfo)eachGroup.nextElement();
                // Each group also gets every public page and public group value, so its roles see
                // the public pages as well as their own.
                security.mergeFrom( publicSecurity );

				int[] pages = security.getPages();
				// names may list several roles separated by "|". Each trimmed role gets these
				// pages, merged with those it already has from other groups or creators.
				StringTokenizer roles = new StringTokenizer( security.names,
					"|" );
				// defined only when isDHTML = true
				if( isDHTML ) {
					securityGroup = security.getGroups();
				}

				while (roles.hasMoreTokens()) {
					int[] tmpGroups = pages;
					Hashtable group = securityGroup;

					String role = roles.nextToken().trim();
					groups = acl;

					int[] oldGroups;

					if ((oldGroups = groups.get(role)) != null) {
						tmpGroups = mergePages(tmpGroups, oldGroups);
					}

					// Group values per panel are merged only for the DHTML ACL.
					if( isDHTML ) {
						Hashtable oldGroup;
						if ((oldGroup=((DHTMLPageACL) groups).getGroups(role)) != null)
						{
							group = mergeGroups(group,oldGroup);
						}
					}

					groups.put(role, tmpGroups);
					if( isDHTML ) {
						((DHTMLPageACL) groups).addGroups(role,group);
					}
				}
			}
		}		// finish each creator

		// put the public pages into the acl for the anonymous user
		putAnonymousPages( acl );

        return acl;
	}

	// put all public pages into the acl for the anonymous user
	private void putAnonymousPages( PageACL acl ) {
		// The anonymous entry is never empty: with no public page, the current page is made public
		// and the page is broken.
		if( publicSecurity.pageCount == 0 ) {
			// no public page yet: add the current page and break it
       		publicSecurity.add(
					((JCommunicator)env.engine.getCommunicator()).getCurPage().getPageNum());
				((JCommunicator)env.engine.getCommunicator()).breakPage();
		}
		acl.put("$$Anonymouse$$", publicSecurity.getPages() );
	}

	public void updateSecurity( AbstractCreator updater ) throws UserException  {
		recordPageSecurity( updater, null );
	}

	private void recordPageSecurity( AbstractCreator creator, String addedAUL ) throws UserException {
        // Pages are recorded by the global page number of the environment.
        int curPageNum = env.getGolbalPageNum();
		String name;

		JRLog.trace(6, 6300002,
			new Object[]{ new Integer(curPageNum), new Boolean(creator != null && creator.isPublic()) } );

			// A public creator marks the page public; only a non-public creator records it under
			// an AUL.
			if( creator != null )	{
				if( !creator.isPublic() )    {
                // another creator must not be working on the same page
				if( currentCreator != null ) {
					// Only one non-public creator may record at a time; acquireToken clears
					// currentCreator for each page.
					throw new UserException( 300006,
						new Object[]{ currentCreator, creator }, null );
				}

				Hashtable groups = (Hashtable) creatorSecurity.get(
					creator );
				if( groups == null ) {
					groups = new Hashtable();
					creatorSecurity.put(creator, groups);

				}

				// A page claimed by a non-public creator no longer waits as a public page.
				tempSecurity.remove(curPageNum);

				if (groups != null) {
					// use the given AUL if any, otherwise the creator's

					name = addedAUL == null ? creator.getAUL() : addedAUL;
					if( JRLog.isTrace(6) ) {
						JRLog.trace(6, 5300003,
							new Object[]{ creator, new String( name ) } );
					}
                    SecurityInfo pagesAndGroups = (SecurityInfo) groups.get(name);

                    if (pagesAndGroups == null) {
                        // A new AUL entry starts with a copy of the public pages recorded so far.
                        pagesAndGroups = new SecurityInfo( name,
                        	publicSecurity );
                        groups.put(name, pagesAndGroups);
                    }
                    pagesAndGroups.add(curPageNum);

                }

            }

			else {
        		publicSecurity.add(curPageNum);
			}

		}
			else {
					// With no creator, a page the communicator has not reached yet is held in
					// tempSecurity.
					if( curPageNum <= env.engine.communicator.getPageNum() ) {
						publicSecurity.add(curPageNum);
					}
					else {
						// the page is beyond the current page number,
						// keep it in the temporary area and merge it later
						tempSecurity.add(curPageNum);
					}
				}
	}

	/**
	 * Merges two ascending arrays into one ascending array, keeping a value present in both only
	 * once; e.g. {1,3,5} and {2,3,6} give {1,2,3,5,6}. The inputs are not changed.
	 */
	private int[] mergePages( int[] list1, int[] list2 )	{
		int[] tmpGroup = new int[list1.length + list2.length];

        int pos1 = 0, pos2 = 0, index = 0;

		while (pos1 < list1.length && pos2 < list2.length) {
			if (list1[pos1] == list2[pos2]) {
				tmpGroup[index++] = list1[pos1++];
                pos2++;
			}
			else {
				tmpGroup[index++] = list1[pos1] < list2[pos2] ? list1[pos1++] : list2[pos2++];
			}
		}

		int[] result = null;
		// At most one list still has elements; its tail is appended and the result trimmed to the
		// used length.
		if (pos1 < list1.length) {
			System.arraycopy(list1, pos1, tmpGroup, index,
				list1.length - pos1);
			result = new int[index + list1.length - pos1];
		}
		else {
			System.arraycopy(list2, pos2, tmpGroup, index,
				list2.length - pos2);
			result = new int[index + list2.length - pos2];

		}

		System.arraycopy(tmpGroup, 0, result, 0, result.length);
		return result;

	}

	/**
	 * Adds the values of dest into groups and returns groups, changing it in place; when either is
	 * null the other is returned. A panel missing from groups gets dest's own Vector, not a copy.
	 */
	private Hashtable mergeGroups( Hashtable groups, Hashtable dest )	{

		if( dest == null || groups == null )	{
			return groups == null ? dest : groups;
		}

		Enumeration panels = dest.keys();

		while( panels.hasMoreElements() ) {
			JetRptGroupPanel panel = (JetRptGroupPanel)panels.nextElement();
			Vector groupValues = (Vector)dest.get( panel );
			Vector myGroupValues = (Vector) groups.get( panel );

			if( myGroupValues == null ) {
				myGroupValues = groupValues;
				groups.put( panel, myGroupValues );
			}
			else {
				for( int i = 0; i < groupValues.size(); ++i )	{
					Object value = groupValues.elementAt( i );
					// Values already present are not added twice.
					if( ! myGroupValues.contains( value ) )	{
						myGroupValues.addElement( value );
					}
				}
			}
		}

		return groups;
	}
    /**
     * does nothing for the report creator
     * @param result the layout manager
     */
    public void init(LayoutManager result) throws JRScheduleException {
    }

    /**
     * Get the getDataIO time
     */
	public long getTotalDataIOTime()	{
		return this.dataIOTime;
	}

    /**
     * Set the getDataIO time
     */
	public void setTotalDataIOTime(int data)	{
		this.dataIOTime = data;
	}


    /**
     * Add to the getDataIO time
     */
	public void addDataIOTime( long data )	{
		// Accumulates; releaseToken subtracts this running total.
		this.dataIOTime += data;
	}


    /**
     * get the stream engine which this creator belongs to
     * @return streamEngine
     */
    public StreamEngine getStreamEngine() {
        return streamEngine;
    }

    /**
     * set the stream engine which this creator belongs to
     * @param streamEngine
     */
    public void setStreamEngine(StreamEngine streamEngine) {
        this.streamEngine = streamEngine;
	}

	// set the cpu token of this creator
	public void setToken( CPUToken tokenSetter )	{
		this.token = tokenSetter;
    }

	public CPUToken getToken()	{
		return this.token;
	}

    private int groupTreeCount()
    {
        // Sum of the three group tree counters, used only for the log in doLayout.
        return ExecuteEnv.getGTNum() + TableCreator.getGTNum()
            + JDSSectionObjectCreator.getGTNum();
    }
    /**
     * @return Returns the report.
     */
    public JetRptReport getReport() {
        return report;
    }

    /**
     * @param report The report to set.
     */
    public void setReport(JetRptReport report) {
        this.report = report;
    }

}
