/*
 * Runs report layout for one engine, either inline on the caller's thread or on a new paging
 * thread, and lets other threads wait for it or pull pages on demand. start hands control to run,
 * which marks the engine started and then runs runNewWorkFlow. That method builds an ExecuteEnv
 * and ReportCreator, lays the report out and signals the shared JCommunicator with finish or
 * fault. It then waits for linked sub engines and sets the finished flag that waitFinished blocks
 * on. Two monitors carry the handshake: waitRunLock guards started and failed, and
 * waitRunFinishLock guards finished.
 */
package jet.rptengine;

import com.mirevo.util.JRLog;

import java.sql.Timestamp;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.exception.UserException;
import jet.log.JRLoggingUtil;
import jet.report.JetRptDataContainer;
import jet.report.JetRptView;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptengine.creator.ReportCreator;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.util.ReportTools;
import jet.util.CPUToken;
import jet.util.ComponentEngineInfo;
import jet.util.EngineErrorListener;
import jet.util.StreamEngineInfo;
import jet.util.tokenChecker;

import timer.Clocker;

public class StreamEngine implements java.lang.Runnable, tokenChecker {

    JCommunicator communicator;
    JReportEngine engine;

    JetRptReport report;

    /**
     * Paging thread created by start in multi-thread mode; it stays null when the engine runs
     * single-threaded.
     */
    Thread thread;
    private Vector listeners;
    boolean beSotpping = false;
	private boolean stopRequested = false;
    int engineId;
    long startTime;
    long lastTime;
    /**
     * Static, so every StreamEngine shares the token most recently passed to setToken, while
     * noToken stays per instance.
     */
    static CPUToken cpuToken;
    private boolean noToken = true;
    /**
     * Token state read by hasToken and inWait: a positive value means the token is held, 0 means
     * waiting, and -1 means neither.
     */
    private int tokenState = -1;
    private long layoutStart = 0;
    /**
     * Logging context captured at construction so the paging thread can log under the creator's
     * context.
     */
    private String ndc;
    ExecuteEnv env = new ExecuteEnv();
    ReportCreator creator = null;
    private volatile boolean faulted = false;

    /**
     * Only index 0 is written in this class, by start, and getAllThreads reads it back.
     */
    Thread[] threads = new Thread[3];
    private EngineErrorListener rptListener = null;
    private boolean running = false;
    private int threadCount = 0;

    protected final Object waitRunLock = new Object();
    protected final Object waitRunFinishLock = new Object();
    private boolean started = false;
    private boolean failed = false;
    private boolean finished = false; 
    
    JReportEngineListener engineListener;
    
    StreamEngine(JCommunicator comm, JReportEngine engine,
        JReportEngineListener engineListener) {
        JRLog.indent("Stream engine");
        // engineId and startTime are only assigned when level-5 tracing is on; otherwise both stay
        // 0, and toString ends in "@0".
        ndc = JRLoggingUtil.getNDC();
        if (JRLog.isTrace(5)) {
            startTime = System.currentTimeMillis();
            engineId = engine.id;
            JRLog.trace(5, 5300058, new Boolean(engine.singleThread));
        }
        this.communicator = comm;
        this.engine = engine;
        this.engineListener=engineListener;
        this.report = engine.getReport();
        boolean isHighPrecision = comm.isHighPrecision();
        env.setHighPrecision(isHighPrecision);
        if (JRLog.isTrace(6))
            JRLog.trace(
                6,
                "Get precision from communicator runtimeinfo:"
                    + isHighPrecision);
        // Registers this engine with the communicator, so the communicator can reach back to it.
        comm.setStreamEngine(this);
        if (JRLog.isTrace(4))
            JRLog.trace(
                4,
                4300004,
                new Object[] { toString() + '@', new Timestamp(startTime)});
    }

    /**
     * The same vector is also handed to the communicator. If it holds several EngineErrorListener
     * entries, the last one becomes rptListener. A null vector leaves both the communicator's
     * listeners and rptListener untouched.
     */
    void setListeners(Vector listeners) {
        this.listeners = listeners;
        if (listeners == null) {
            return;
        }
        communicator.listeners = listeners;

        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.elementAt(i) instanceof EngineErrorListener) {
                rptListener = (EngineErrorListener) listeners.elementAt(i);
            }

        }
    }

    /**
     * Empties the contents before dropping each reference, because the two fields may point at the
     * same vector given by setListeners.
     */
    public void removeAllListeners() {
        if (listeners != null) {
            listeners.removeAllElements();
            listeners = null;
        }
        if (communicator.listeners != null) {
            communicator.listeners.removeAllElements();
            communicator.listeners = null;
        }
    }

    /**
     * A failure before run starts goes to markFailed, so waitFinished returns instead of blocking
     * forever on a run that never began.
     */
    void start() {
        try {
            if (JRLog.isTrace(4)) {
                lastTime = System.currentTimeMillis();
                JRLog.trace(
                    4,
                    4300005, 
                    new Object[] { toString() + '@', new Timestamp(lastTime),  String.valueOf(lastTime-startTime)});
            }
            if (JRLog.isTrace(6))
                JRLog.trace(6,"the streamengine is:"+this);
            running = true;

            if (engine.singleThread) {
                run();
            } else {
                // A destroyed ThreadGroup cannot take new threads, so a fresh group replaces it on
                // the engine.
                if (engine.engineThreadGroup.isDestroyed()) {
                    engine.engineThreadGroup =
                        new ThreadGroup("report thread group");
                }
                threadCount++;
                // The name joins the caller's thread name with a start counter: a caller named
                // "main" starting for the first time gets "main paging(1)".
                thread =
                    new Thread(
                        engine.engineThreadGroup,
                        this,
                        Thread.currentThread().getName()
                            + " "
                            + "paging"
                            + "("
                            + threadCount
                            + ")");
               // The priority comes from setThreadPriority. A rejected priority is only logged,
               // and the thread still starts.
               try{
                   thread.setPriority(threadPriority);
                } catch(Throwable e){
                    if(JRLog.isError(3)){
                        JRLog.error(3, e);
                    }
                }       
                threads[0] = thread;
                thread.start();
            }
        } catch (Throwable e) {
            if(JRLog.isError(3)){
                JRLog.error(3, e);
            }    
            markFailed();
        }
    }

    /**
     * Wakes waitFinished, which waits on waitRunLock until either started or failed is set.
     */
    private void markFailed() {
        synchronized (waitRunLock) {
            failed = true;
            waitRunLock.notifyAll();
        }        
    }
    
    private boolean isSecurityReport() {
      return ObjectLogicFactory.getReportLogic().isSecurity(report);
    }
    
    /**
     * Only raises flags. The running layout is expected to see the env stop flag and end with a
     * JRStopEngineException, which runNewWorkFlow treats as a normal stop.
     */
    void stop() {
        if (communicator.isFinish()) {
            // engine is over already
            return;
        }
		stopRequested = true;
        env.setStopFlag(true);
        
        if (JRLog.isTrace(5)) {
            long l = System.currentTimeMillis();
            JRLog.trace(
                5,
                5300059, 
                new Object[] { toString(), new Timestamp(l), String.valueOf(l - lastTime) });
        }
    }

    /**
     * markStarted must come first, because waitFinished only waits on waitRunFinishLock once
     * started is true.
     */
    public void run() {
        markStarted();
        runNewWorkFlow();
    }
    
    private void markStarted() {
        synchronized (waitRunLock) {
            started = true;
            waitRunLock.notifyAll();
        }
    }

    /**
     * These accessors read and write the beSotpping field, not stopRequested or the env stop flag.
     */
    public void setSortByServer(boolean bSort) {
        this.beSotpping = bSort;
    }

    public boolean isSortByServer() {
        return beSotpping;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer(super.toString());
        buf.append('@').append(engineId);
        return buf.toString();
    }

    /**
     * A null token leaves noToken true, so runNewWorkFlow skips every token check and release.
     */
    public void setToken(CPUToken aCPUToken) {
        cpuToken = aCPUToken;
        if (cpuToken != null) {
            noToken = false;
            cpuToken.register(this);
        }
    }

    public void setHasToken(int num) {
        tokenState = num;
    }

    public boolean hasToken() {
        return (tokenState > 0);
    }

    public boolean inWait() {
        return (tokenState == 0);
    }

    /**
     * Runs on the paging thread, or on the caller's thread in single-thread mode or when called
     * from refresh or runToPage. It ends in the finally block, which always runs: it releases the
     * token, waits for linked engines, sets finished and tells the engine listener.
     */
    public void runNewWorkFlow() {
    	Clocker clocker = null;
        try {
            if (JRLog.isTrace(4)) {
                JRLog.trace(
                    4,
                    "begin layout in self thread if in multiplethread env. streamEngine is:"
                        + this
                        + ","
                        + "communicator is:"
                        + communicator);
            }
            
            // Restores the captured logging context when this runs on a thread other than the one
            // that built the engine.
            if (ndc != null && !ndc.equals(JRLoggingUtil.getNDC()))
                JRLoggingUtil.setNDC(ndc);
            
            // The token is taken before the clock starts; the second checkToken reports the
            // elapsed time since layoutStart, and tokenState returns to -1.
            if (!noToken) {
                cpuToken.checkToken(this, 0, true);
                tokenState = 1;
                layoutStart = System.currentTimeMillis();
            }
            clocker = new Clocker();
            clocker.reset();

            if (!noToken) {
                long parsingTime = System.currentTimeMillis() - layoutStart;
                cpuToken.checkToken(this, parsingTime, false);
                tokenState = -1;
            }

            env.setRptEngine(engine);
            env.setRptListener(rptListener);

            // Security reports always lay out in full, never on demand or pipelined, whatever the
            // engine settings are.
            if (this.isSecurityReport()) {
              env.setOnDemand(false); 
              env.setDhtmlPipeLine(false); 
            } else {
              env.setOnDemand(engine.isDhtmlOnDemand());
              env.setDhtmlPipeLine(engine.isDhtmlPipeLine());
            }
            // Set logic mode
            creator = new ReportCreator(report);
            env.setReportCreator(creator);
            // Logic-page mode is on only when the report's page mode matches
            // JetRptView.LOGIC_PAGE, ignoring case.
            env.setIsLogicPage(report.getPageMode().equalsIgnoreCase(JetRptView.LOGIC_PAGE));
            creator.setEnv(env);

            creator.setStreamEngine(this);
            creator.setToken(cpuToken);

            // Blocks until the creator finishes or stops. communicator.finish() is reached only if
            // the layout returns normally.
            creator.doLayout(false);
            communicator.finish();
			
        } catch (Throwable e) {
            // Other errors are logged and passed to rptListener; a stop request is only traced.
            if (!(e instanceof JRStopEngineException)) {
                if (JRLog.isError(1)) {
                    JRLog.error(1, e);
                }
                if (rptListener != null) {
                    rptListener.noteError(Thread.currentThread(),e,
                            1,
                            e.getMessage());
                }
            } else {
    			// User request to stop. It is OK. No error here
    			if (JRLog.isTrace(4)) {
    				JRLog.trace(
    					4,
    					"Layout main work flow is stopped! StreamEngine is:" + this);
    			}
            }
            // set one level throwable and finish the engine.
            // engine wait until this flag to finish itself, or else the
            // engine fall in a dead wait.
            try {
                report.setLevel(4);
            } catch(UserException ue){
                if (JRLog.isError(2))
                    JRLog.error(2, ue);
            }
            communicator.fault();
        } finally {
            if (!noToken) {
                cpuToken.release(this);
            }
            if (clocker != null)
                clocker.output("Mem Paging");
            EngineListenerTool.sendMsgOut(listeners, "Mem Paging");
            
			// Puts the listeners back on the communicator in case they were detached there during
			// layout; a null listeners field sets null.
			communicator.listeners = listeners;
			
            // wait until all sub engines finish its layout
            communicator.waitLinkedRptEnginesFinished();     
            
            // finished is set under waitRunFinishLock, so a waiter that sees finished false and
            // calls wait cannot miss this notify.
            synchronized (waitRunFinishLock) {
                finished = true;
                communicator.setFinish( true);
                waitRunFinishLock.notifyAll();
            }
            if (JRLog.isTrace(6)) {
                JRLog.trace(6,
                    "streamengine is"
                        + this
                        + " , communicator is:" + communicator
                        + ", the dbbuffer vector from data is:"
                        + communicator.getBuffersFromDataEngine());
            }
            // On-demand mode keeps the creator and env so later runToPage calls can continue the
            // layout; otherwise they are dropped here.
            if (!engine.isDhtmlOnDemand()) {
                if (JRLog.isTrace(6)) {
                    JRLog.trace(6,
                        "invoke StreamEngine.clearMem() " +
                        "from method of runNewWorkFlow() in StreamEngine ");
                }
                clearMem();
            }
            if (clocker != null)
                clocker.output("Paging");

            if (JRLog.isTrace(5)) {
                long l = System.currentTimeMillis();
                JRLog.trace(
                    4,
                    4300006,
                    new Object[] {this.toString(),new Timestamp(l),new Long(l - lastTime)});
            }
            if (engineListener!=null)  engineListener.informStreamEngineFinished();
        }
    }
    
    /**
     * Returns false until the engine has started or failed, true once it has failed, and otherwise
     * the finished flag.
     */
    public boolean isEngineFinished(){
        if(!failed && !started) return false;
        
        if( failed) return true;
        return finished;
    }

    /**
     * Waits in two stages. First it waits on waitRunLock until run starts or start fails, then on
     * waitRunFinishLock until finished is set. An interrupt in either stage is logged and the
     * method returns early. If neither flag is set after the first wait, it logs and returns
     * without waiting.
     */
    public void waitFinished() {
    	synchronized(waitRunLock) {
	        if (!failed && !started) {
	            try {
	                waitRunLock.wait();
	            } catch (InterruptedException ex2) {
	                if (JRLog.isError(2)) {
	                    JRLog.error(2, ex2);
	                }
	                if (JRLog.isTrace(6)) {
	                    JRLog.trace(6,"Wait of streamEngine.waitFinished() is interrupted!");
	                }
	            }
	        }    	    		
    	}
    
    	if( started) {
	        if(JRLog.isTrace(6)){
	            JRLog.trace(6,
	            "streamengine is:"+this+" ,it is running now, wait till it is over!");
	        } 
	        synchronized(waitRunFinishLock) {
	            if (!finished) {
	            	try {
		                waitRunFinishLock.wait();
		            } catch (InterruptedException ex2) {
		                if (JRLog.isError(2)) {
		                    JRLog.error(2, ex2);
		                }
		                if (JRLog.isTrace(6)) {
		                    JRLog.trace(6,"Waiting Communicator.isEngineFinished() is interrupted!");
		                }
		            }
	            }    	            	            	                 
	        }
	        if(JRLog.isTrace(6)){
	            JRLog.trace(6,
                 "streamengine is:"+this+ ", it running over, StreamEngine waitfinish return!");
	        }
    	}else if(failed){
            if(JRLog.isTrace(6)){
                JRLog.trace(6,
                    "streamengine is:"+this+
                        " ,before run, it appear error and not run, StreamEngine waitFinished return directly!");
            }    	    
    	} else {
            if(JRLog.isTrace(6)){
                JRLog.trace(6,
                    "Wait of streamEngine.waitFinished() is interrupted! return directly!");
            }    	        	    
    	}
    }
    
    /**
     * Rebuilds the env if clearMem dropped it, keeping the communicator's precision, then lays the
     * report out again on the calling thread.
     */
    public void refresh() {
        if (env == null) {
            env = new ExecuteEnv();
            env.setHighPrecision(communicator.isHighPrecision());
        }
        runNewWorkFlow();
    }

    /**
     * In single-thread mode it lays out up to pageNum on this thread. Layout errors are logged and
     * passed to rptListener, not thrown. In multi-thread mode it polls the communicator's page
     * count every 300 ms until the page is ready, and a pageNum of -1 waits for the whole report.
     * For example, with pageNum 5 and 3 pages done it keeps waiting, and it returns once 5 are
     * done.
     */
    public void runToPage(int pageNum) throws JRStopEngineException {
        if (engine.singleThread) {
            // With no creator but an env still present, the full workflow restarts in on-demand
            // mode and stops at pageNum. With neither, memory has already been released, so
            // nothing is done.
            if (creator == null) {
                if (env == null) {
                    // the layout is over and its memory released
                    return;
                }
                env.setOnDemand(true);
                env.setDemandPageNum(pageNum);
                runNewWorkFlow();
            } else {
                // An existing creator picks up from where its last on-demand layout stopped.
                env.setDemandPageNum(pageNum);
                try {
                    creator.doLayout(false);
                } catch(JRScheduleException jre) {
                    if (JRLog.isError(2))
                        JRLog.error(2, jre);
                    if (rptListener != null) {
                        rptListener.noteError(Thread.currentThread(),jre,
                                1,
                                jre.getMessage());
                    }
                } catch(UserException ue){
                    if (JRLog.isError(2))
                        JRLog.error(2, ue);
                    if (rptListener != null) {
                        rptListener.noteError(Thread.currentThread(),ue,
                                1,
                                ue.getMessage());
                    }
                } catch (DSException e) {
                    if (JRLog.isError(2))
                        JRLog.error(2, e);
                    if (rptListener != null) {
                        rptListener.noteError(Thread.currentThread(),e,
                                1,
                                e.getMessage());
                    }                    
                }
            }
        } else {
            // Keeps a local copy because the paging thread's clearMem may set env to null during
            // the wait loop.
            ExecuteEnv curEnv = env;
            if (curEnv == null) {
                // the layout is over and its memory released
                return;
            }
            curEnv.setDemandPageNum(pageNum);
            if (JRLog.isTrace(6)) {
                JRLog.trace(6,
                    "in method of runToPage() in StreamEngine, pageNumber is: "
                        + pageNum
                        + "; SteamEngine is:"
                        + this
                        + "; env is:"
                        + env);
            }

            while (!communicator.isFinish()
                && !curEnv.beSotpping()
                && (communicator.getPageNum() < pageNum || pageNum == -1)) {
                try {
                    // The timed wait on this engine's monitor makes the loop check finish, stop
                    // and page count about every 300 ms, even without a notify.
                    synchronized (this) {
                        this.wait(300);
                    }
                } catch (InterruptedException ex2) {
                    if (JRLog.isError(2)) {
                        JRLog.error(2, ex2);
                    }
                    if (curEnv.beSotpping()) {
                        throw new JRStopEngineException();
                    }
                }
            }
            // A stop seen after the loop becomes a JRStopEngineException, so the caller can tell a
            // stop from a finished or reached page.
            if (curEnv.beSotpping()) {
                throw new JRStopEngineException();
            }
        }
    }

    /**
     * After this call runToPage returns at once, and refresh has to rebuild the env before laying
     * out again.
     */
    public void clearMem() {
        creator = null;
        if (env != null) {
            env.setReportCreator(null);
        }
        env = null;
    }

    /**
     * Slot 0 holds this engine's paging thread, which is null in single-thread mode. The linked
     * engines' threads follow in the communicator's order, so with two linked threads the array
     * has length 3.
     */
    public Thread[] getAllThreads() {
        Vector vt=communicator.getAllThreadsInLinkEngines();
        int cnt=vt.size();
        Thread[] sum=new Thread[cnt+1];
        sum[0]=threads[0];
        for (int i=0;i<cnt;i++){
            sum[i+1]=(Thread)vt.elementAt(i);
        }
        return sum;
    }

    public void setRptListener(EngineErrorListener rptListener) {
        this.rptListener = rptListener;
    }

    public EngineErrorListener getRptListener() {
        return rptListener;
    }

    public void removeRptListener() {
        rptListener = null;
        if (env != null)
            env.removeRptListener();
    }

    public ExecuteEnv getExecuteEnv() {
        return env;
    }

    public boolean isRun() {
        return running;
    }
    /**
     * Gathers the communicator's page number, its finish state and the paging thread. It adds one
     * ComponentEngineInfo for each component sub engine that can supply both a group query and its
     * own query. Without a communicator the info is left unchanged.
     */
    public void getStreamEngineInfo(StreamEngineInfo info) {
        if(communicator == null){
            return;
        }
        info.setLayoutPageNumber(communicator.getCurPageNum());
        info.setFinished(communicator.isFinish());
        info.setThread(thread);
        
        Vector vect=new Vector();
        
        Vector engineVector = communicator.getSubEngines();
        int nSubEngs = (engineVector == null) ? 0 : engineVector.size();
        
        // Starts at index 1, so the first element of the sub-engine vector is never reported.
        for(int i = 1;i<nSubEngs;++i){
            Object o = engineVector.elementAt(i);
            if(o instanceof JSubReportEngine){
                JSubReportEngine subEng = (JSubReportEngine)o;
                JetRptDataContainer item = subEng.getDataContainer();

                if(item != null && subEng.isCompEngine() 
                    && subEng.canGetGroupQuery(item)
                    && subEng.canGetQueryForSelf(item)){
                    ComponentEngineInfo ceInfo = new ComponentEngineInfo();
                    ceInfo.setEngineName(subEng.toString());
                    DataSet ds = ReportTools.getDataSet(item);
                    if(ds != null) {
                        ceInfo.setDatasetName(ds.getName());
                    } else {
                        ceInfo.setDatasetName(""); //$NON-NLS-1$
                    }
                    // Stays -1 when the query id cannot be obtained, so a failing sub engine still
                    // appears in the result.
                    int reqID = -1;
                    try{
                        reqID = subEng.getReportEngine().getQueryId(item);
                    } catch(JRScheduleException e){
                        reqID = -1;
                   } catch(JRStopEngineException e){
                       reqID = -1;
                   }
                    ceInfo.setGroupQueryID(reqID);
                    vect.addElement(ceInfo);
                }
            }
        }
        info.setAllComponentEngineInfo((ComponentEngineInfo[])vect.toArray(new ComponentEngineInfo[0]));
    }
    /**
     * Volatile so a priority set from another thread is seen by start when it creates the paging
     * thread.
     */
    private volatile int threadPriority = Thread.NORM_PRIORITY;
    /**
     * Stores the priority for a thread not yet started and applies it at once to a live paging
     * thread. An error from Thread.setPriority is only logged.
     */
    public void setThreadPriority(int priority) {
        this.threadPriority = priority;
        if(thread!=null && thread.isAlive()){
            try{
                thread.setPriority(threadPriority);
            } catch(Throwable e){
                if(JRLog.isError(3)){
                    JRLog.error(3, e);
                }
            }
        }
        if(JRLog.isTrace(5)){
            JRLog.trace(5,"\tStreamEngine set thread priority to self thread: "+threadPriority);
        }
    }
    public boolean isPaused() {
        return paused;
    }
    public void setPaused(boolean b) {
        paused = b;
    }
    private boolean paused = false;
}
