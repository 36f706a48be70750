package jet.rptengine.creator;

import com.mirevo.util.JRLog;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.rptengine.JRObjectResultCreater;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * Creates one result from its single template on every layout call.
 */
public class SimpleComponentCreator extends AbstractCreator {

	//this is the corresponding Template.
	private JRObjectTemplate template = null;
	//the result created by the last layout
    private jet.datastream.JRVisiableResult lastResult = null;

	private LayoutManager parentManager;

	private boolean deIndent = true;
    /**
     * constructor
     *
     * @param rptObjectTemplate RptObjectTemplate
     * @param env ExecuteEnv
     */
    public SimpleComponentCreator(JRObjectTemplate rptObjectTemplate,ExecuteEnv env) {
        this.template = rptObjectTemplate;
        this.env = env;
    }

    /*
     * create the result of the template and prepare its formula values
     */
    public jet.datastream.JRVisiableResult doLayout(boolean isRoutine)  throws
        UserException, JRScheduleException, DSException, JRStopEngineException {
        // init must run before doLayout: the result is created inside parentManager, and formula
        // values come from its current record.
        JRLog.indent("simpleComponentCreator");
        if (JRLog.isTrace(6)) {
            JRLog.trace(6,6300048,template);
        }
		//create the result object
        lastResult = (JRVisiableResult) JRObjectResultCreater.createJRObjectResult(env.engine,
                    this.template,
                    null,
                    parentManager.currentResult,parentManager);
		// The template index is stored as a short, so larger values wrap.
		lastResult.setTemplate( template );

		// keep the template index
		lastResult.setTemplateIndex( (short) template.getTemplateIndex() );
		env.prepareFormulaValue( this, lastResult,
			parentManager.getCurrentRecord() );
        JRLog.deIndent( "simpleComponentCreator" );
        // Only templates of object type 128 get a link report, set after the formula values and
        // from the same record.
        if(template.getObjectType() == 128){
            setLinkReport(lastResult,env,parentManager.getCurrentRecord());
        }

        return   lastResult;
    }

    //prepare for the layout
	/**
	 * @param result
	 * @throws JRScheduleException
	 * @throws JRStopEngineException
	 */
	public void init(LayoutManager result) throws JRScheduleException, JRStopEngineException	{
		// Keeps the layout manager that doLayout creates results in, and sets up formula storage
		// for this creator.
		parentManager = result;
		env.initialFormulaValueStorage(this, result);
	}


    /**
     * get template
     *
     * @return JRObjectTemplate
     */
    public   JRObjectTemplate getTemplate() {
        return template;
    }

}
