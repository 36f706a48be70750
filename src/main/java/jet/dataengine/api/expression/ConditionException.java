/*
 * Expression error carrying a raw key; every constructor funnels into the first one, which logs
 * each instance as it is created.
 */
package jet.dataengine.api.expression;

import jet.JRException;
import jet.dataengine.util.DSLog;

public class ConditionException extends JRException {
    protected static final DSLog	log	= DSLog.getDSLog(ConditionException.class.getName());
    protected int key;
    public ConditionException( int key, Object[] args, Throwable throwable ) {
        // JRException receives the key plus 100000 (8200 becomes 108200), while getPartMessKey
        // returns the raw 8200.
        super(100000+key, args, throwable );
        this.key = key;
        log.error( key, args, this );
    }

    public ConditionException( int key, Object[] args ) {
        this( key, args, null );
    }

    public ConditionException( int key, Throwable throwable ) {
        this( key, null, throwable );
    }

    public ConditionException( int key ) {
        this( key, null, null );
    }
    
    public int getPartMessKey(){
        return key;
    }
}
