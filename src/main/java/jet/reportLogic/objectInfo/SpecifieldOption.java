/*
 * Holds the options for a specified-item grouping: the name of the catch-all group, a list of
 * SpecifieldDesc entries and a flag for keeping the remaining items. GroupInfo creates one named
 * "Others" for sort types other than ascending, descending and original. clone deep-copies the
 * description list by cloning each SpecifieldDesc.
 */
package jet.reportLogic.objectInfo;

import java.util.Vector;

/**
 * 指定的选项信息,包含在报表中和指定的描述信息有关的选项
 * 指定项的选项中包括其他项的名称、是否保留其他项和指定项的描述信息
 */
public class SpecifieldOption implements Cloneable{

    private String otherName;
    private Vector specifieldDescs;
    /**
     * Defaults to false; no constructor sets it.
     */
    private boolean keepOthers;

    /**
     * Leaves the description list null, so getSpecifieldDescs returns null until
     * setSpecifieldDescs supplies a Vector.
     */
    public SpecifieldOption(String otherName) {
      	this(otherName,null);
    }

    public SpecifieldOption(String otherName, Vector specifieldDescs) {
        this.otherName = otherName;
        this.specifieldDescs = specifieldDescs;
    }

    public void setOtherName(String otherName){
        this.otherName = otherName;
    }

    public String getOtherName(){
        return otherName;
    }

    public void setSpecifieldDescs(Vector specifieldDescs){
        this.specifieldDescs = specifieldDescs;
    }

    public Vector getSpecifieldDescs(){
        return specifieldDescs;
    }

    public boolean isKeepOthers() {
      return keepOthers;
    }

    public void setKeepOthers(boolean keepOthers) {
      this.keepOthers = keepOthers;
    }

    /**
     * Each SpecifieldDesc is cloned in turn, so the copy shares neither the list nor its
     * descriptions; a null list becomes an empty Vector in the copy, and an element that is not a
     * SpecifieldDesc throws ClassCastException.
     */
    public Object clone(){
      SpecifieldOption object=null;
      try{
        object=( SpecifieldOption )super.clone();
        if( specifieldDescs != null ){
          Vector v=new Vector( specifieldDescs.size() );
          for( int i=0; i<specifieldDescs.size(); i++ ){
            SpecifieldDesc desc=( SpecifieldDesc )specifieldDescs.get( i );
            v.add( ( SpecifieldDesc )desc.clone() );
          }
          object.setSpecifieldDescs( v );
        }else{
          object.setSpecifieldDescs(new Vector());
        }
      }catch( java.lang.CloneNotSupportedException ex ){
	      ex.printStackTrace();
      }
      return object;
    }
}
