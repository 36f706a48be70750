/*
 * Holds four arrays of query states, one per query kind. Each setter stores the array it is given
 * and each getter returns that same array, so caller and holder share it.
 */
package jet.util;

/**
 * The state of the queries of a data engine: one entry for each raw data, HDS, group and cube
 * query task.
 */
public class DataEngineInfo {
    /**
     * Each array starts empty rather than null, so a getter called before its setter gives zero
     * entries. A setter given null does store null.
     */
    private RawDataQueryInfo[] rawDataQueryInfo = new RawDataQueryInfo[0];
    private HDSQueryInfo[] hdsQueryInfo = new HDSQueryInfo[0];
    private GroupQueryInfo[] groupQueryInfo = new GroupQueryInfo[0];
    private CubeQueryInfo[] cubeQueryInfo = new CubeQueryInfo[0];

    public void setRawDataQueryInfo(RawDataQueryInfo[] info) {
        rawDataQueryInfo = info;
    }

    public RawDataQueryInfo[] getRawDataQueryInfo() {
        return rawDataQueryInfo;
    }

    public void setHDSQueryInfo(HDSQueryInfo[] info) {
        hdsQueryInfo = info;
    }

    public HDSQueryInfo[] getHDSQueryInfo() {
        return hdsQueryInfo;
    }

    public void setGroupQueryInfo(GroupQueryInfo[] info) {
        groupQueryInfo = info;
    }

    public GroupQueryInfo[] getGroupQueryInfo() {
        return groupQueryInfo;
    }

    public void setCubeQueryInfo(CubeQueryInfo[] info) {
        cubeQueryInfo = info;
    }

    public CubeQueryInfo[] getCubeQueryInfo() {
        return cubeQueryInfo;
    }
}
