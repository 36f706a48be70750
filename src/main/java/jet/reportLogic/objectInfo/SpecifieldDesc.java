/*
 * Holds one specified-group description: a group name, an operator code and a list of operand
 * strings. clone gives each copy its own operand list, so edits to one copy's list do not reach
 * the other.
 */
package jet.reportLogic.objectInfo;

import java.util.Vector;

/**
 * 指定的描述信息
 * 指定的描述信息中包括分组名称，操作类型和操作数
 */
public class SpecifieldDesc implements Cloneable{

    private String groupName;
    private int operator;
    private Vector operands;

    /**
     * The operand Vector is kept by reference, not copied, and may be null.
     */
    public SpecifieldDesc(String groupName, int operator, Vector operands) {
      	this.groupName = groupName;
        this.operator = operator;
        this.operands = operands;
    }

    public void setGroupName(String groupName){
        this.groupName = groupName;
    }

    public String getGroupName(){
        return groupName;
    }

    public void setOperator(int operator){
        this.operator = operator;
    }

    public int getOperator(){
        return operator;
    }

    public void setOperands(Vector operands){
        this.operands = operands;
    }

    public Vector getOperands(){
        return operands;
    }

    /**
     * Copies each operand into a new Vector with new String, so every element must be a String or
     * the cast throws ClassCastException; a null operand list becomes an empty Vector in the copy.
     * For example operands "1" and "5" clone to a separate Vector holding equal strings.
     */
    public Object clone(){
      SpecifieldDesc object=null;
      try{
        object=( SpecifieldDesc )super.clone();
        if( operands != null ){
          Vector operands=new Vector( this.operands.size() );
          for( int i=0; i<this.operands.size(); i++ ){
            String operand=(String)this.operands.get(i);
            operands.add( new String(operand) );
          }
          object.setOperands( operands );
        }else{
          object.setOperands( new Vector() );
        }
      }catch( java.lang.CloneNotSupportedException ex ){
      	ex.printStackTrace();
      }
      return object;
    }

}
