/*
 * Builds an OLAP cube from the relational result of another task and hands out views of it. The
 * cube is built eagerly in the constructor, which runs the dependency and reads its result, so
 * doTask only reports a stop raised during that build. Each result is a new cube view from the
 * instance manager, and closing removes and destroys the cube instance.
 */
package jet.dataengine8.core;

import com.mirevo.dataservice.relational.IRelationData;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.query.JCubeQuery;
import jet.dataengine8.olap.core.CubeInstance;
import jet.dataengine8.olap.core.CubeInstanceManager;

public class CubeQueryTask extends ADependentQueryTask
{

    private final AQueryTask sourceTask;
    private final JCubeQuery cubeQuery;
    private final CubeInstanceManager instanceManager;
    private JRStopEngineException stopException = null;

    public CubeQueryTask(JCubeQuery query, DataEngineOption option, AQueryTask dependTask, CubeInstanceManager instanceManager)
        throws DSException
    {
        super((new StringBuffer()).append("CubeEngine").append(query.getQueryId()).toString(), query, option, dependTask);
        sourceTask = dependTask;
        cubeQuery = query;
        this.instanceManager = instanceManager;
        long stime = System.currentTimeMillis();
        String qid = String.valueOf(query.getQueryId());
        try
        {
            log.outline(1002, 
                    new Object[] { "CubeQueryTask",
                            qid });
            // The base constructor has already started the dependency, so this call normally
            // returns at once. If the dependency was canceled, the listener has already canceled
            // this task and the build is skipped.
            dependTask.execute();
            if(isCanceled())
            	return;
            IRelationData rd = (IRelationData)dependTask.getResult();
            instanceManager.buildCubeInstance(rd, query);
        }
        catch (JRStopEngineException e)
        {
            // Kept for doTask, which rethrows it, and runTask then treats it as a normal end.
            stopException = e;
        }
        finally {
            log.outline(1003,
                    new Object[] { "CubeQueryTask",
                            qid,
                            String.valueOf((System.currentTimeMillis() - stime)) });
        }
    }

    protected void doTask() throws DSException, JRStopEngineException
    {
        if (stopException != null)
            throw stopException;
        else
            return;
    }

    protected Object getCrroectResult()
        throws DSException
    {
        return instanceManager.createCubeView(cubeQuery.getQueryId());
    }

    protected void onClose() throws DSException
    {
        super.onClose();
        // The instance is fetched before removal so it can still be destroyed afterwards. It is
        // destroyed only when the manager had one.
        CubeInstance instance = instanceManager.getCubeInstance(cubeQuery.getCubeQueryId());
        instanceManager.removeCubeInstance(instanceManager.getCubeInstance(cubeQuery.getCubeQueryId()));
		if(instance!=null)
		{
			instance.destroy();
		}
    }

	protected int getQueryId() throws DSException
	{
		return this.cubeQuery.getQueryId();
	}

}
