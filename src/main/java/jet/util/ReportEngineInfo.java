/*
 * Holds a snapshot of one report view engine, filled through setters and read back through getters
 * with no checks. It also links the engine's layout state (StreamEngineInfo) and export state
 * (ExportEngineInfo).
 */
package jet.util;

/**
 * The state of one report view engine: its id and name, its threads, and its layout and export.
 */
public class ReportEngineInfo {
    private int engineID;
    private String engineName;
    /**
     * Starts as an empty array, so getAllThreads returns no null until a null is set. The setter
     * keeps the caller's array itself, not a copy.
     */
    private Thread[] allThreads = new Thread[0];
    private StreamEngineInfo streamEngineInfo;
    private ExportEngineInfo exportEngineInfo;

    public void setEngineID(int id) {
        engineID = id;
    }

    public int getEngineID() {
        return engineID;
    }

    public void setEngineName(String name) {
        engineName = name;
    }

    public String getEngineName() {
        return engineName;
    }

    public void setAllThreads(Thread[] threads) {
        allThreads = threads;
    }

    public Thread[] getAllThreads() {
        return allThreads;
    }

    public void setStreamEngineInfo(StreamEngineInfo info) {
        streamEngineInfo = info;
    }

    public StreamEngineInfo getStreamEngineInfo() {
        return streamEngineInfo;
    }

    public void setExportEngineInfo(ExportEngineInfo info) {
        exportEngineInfo = info;
    }

    public ExportEngineInfo getExportEngineInfo() {
        return exportEngineInfo;
    }

    /**
     * Only the id and name appear, not the threads or the linked engines.
     */
    public String toString() {
        return "ReportEngine engineID=" + engineID + "; engineName=" + engineName;
    }
}
