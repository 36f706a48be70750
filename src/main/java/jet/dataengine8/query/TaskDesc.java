/*
 * Pairs a query task with the expression that identifies it in a raw data task list, so a list
 * lookup can find a filter/sort task by its expression. Equality and hash code depend only on the
 * expression text, never on the task. A descriptor with no expression equals any other descriptor
 * without one.
 */
package jet.dataengine8.query;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine8.core.AQueryTask;
import jet.dataengine8.core.RawDataQueryTask;

class TaskDesc{

    public TaskDesc() {}

    public TaskDesc(TaskDesc td){
        this.exp = td.exp;
        this.task = td.task;
        this.expStr = td.expStr;
    }

    public void close() throws DSException {
        if(task == null)
            return;
        task.close();
    }

    public void cancel(CancelEvent ce) throws DSException {
        if(task == null || task.isCanceled() || task.isError())
            return;
        task.cancel(ce);
    }

    /**
     * Uses the cached expression text, so it agrees with equals; a descriptor without an
     * expression hashes to 0.
     */
    public int hashCode() {
        int value = 0;
        if(exp != null) value += this.expStr.hashCode();
        return value;
    }

    public boolean isRawDataQueryTask(){
        return (task instanceof RawDataQueryTask);
    }

    public boolean equlasExp(IExpression ex){
        if(this.exp != ex)
        {
            if(exp == null || ex == null) return false;//当有一个为空时返回false
            if(!this.expStr.equals(ex.toString()))return false;
        }
        return true;
    }


    public boolean equals(Object o) {
        if(o == null) return false;
        TaskDesc td = (TaskDesc)o;
        if(this == o) return true;
        return equlasExp(td.exp);
    }

    /**
     * Caches the expression's toString so that comparisons do not rebuild the text.
     */
    public void setExp(IExpression exp) {
        this.exp = exp;
        if(exp != null)
        	this.expStr = exp.toString();
    }

	/**
	 * 用作缓存中的filteTask的标识。
	 */
    private IExpression exp = null;

	/**
	 * 任务
	 */
    AQueryTask task = null;

    private String expStr = "";

}
