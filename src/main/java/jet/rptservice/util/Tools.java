/*
 * Static helpers for null-tolerant collection and array work: merging and containment tests on
 * Vectors, distinct appends to Lists, index lookup, lenient boolean parsing, file-name extraction,
 * and a reflective toString. getIndex compares through the null-safe equals, and toString calls
 * itself on each array element, so arrays nested to any depth are rendered.
 */
package jet.rptservice.util;

import java.io.File;
import java.lang.reflect.Array;
import java.util.List;
import java.util.Vector;

public final class Tools{
    /**
     * Appends to v1 each element of v2 that v1 does not yet hold, in v2 order. The check runs
     * against the growing v1, so a value repeated in v2 goes in once: v1 [a] with v2 [a,b,b] gives
     * [a,b]. A null on either side changes nothing.
     */
    public static void merge(Vector v1, Vector v2){
        if(v2==null||v1==null){
            return;
        }
        Object obj;
        for(int i=0; i<v2.size(); i++){
            obj = v2.elementAt(i);
            if(!v1.contains(obj))
                v1.addElement(obj);
        }
    }
    
    /**
     * A null value returns the default. With default false, only "true" in any case yields true.
     * With default true, anything except "false" in any case yields true, so "yes" gives false
     * under default false and true under default true.
     */
    public static boolean parseBoolean(String value, boolean bTrueOrfalse){
       boolean result = Boolean.TRUE.booleanValue();
       if(value == null){
           return bTrueOrfalse;
       }
       if(!bTrueOrfalse){
           result = Boolean.valueOf(value).booleanValue();
       }else{
           result = !(value.toLowerCase().equals("false"));
       }
       return result;
    }
    
    public static boolean isValidBooleanStr(String source){
        if(source!=null){
            return source.equalsIgnoreCase("true") || source.equalsIgnoreCase("false");
        }else{
            return false;
        }
    }
    
    public static Vector toVector(Object[] arr){
        if(arr==null){
            return null;
        }
        Vector result = new Vector();
        for(int i=0; i<arr.length; i++){
            result.addElement(arr[i]);
        }
        return result;
    }
    
    /**
     *Does 1st Vector contain all elements of 2nd Vector?
     */
    public static boolean contains(Vector v1, Vector v2){
        // A null v2 counts as empty and is contained by anything, while a null v1 contains
        // nothing, not even an empty v2.
        if(v1==null&&v2==null){
            return true;
        }
        if(v1!=null&&v2==null){
            return true;
        }
        if(v1==null&&v2!=null){
            return false;
        }
        for(int i=0; i<v2.size(); i++){
            if(!v1.contains(v2.elementAt(i))){
                return false;
            }
        }
        return true;
    }
    
    /** 
     * null-safe object check if a given element exists in an array. 
     * 
     */ 
    public static final boolean contains(Object[] arr, Object obj) { 
        if(arr==null||arr.length==0){ 
            return false; 
        } 
        if(obj == null){ 
            for(int i=0; i<arr.length; i++){ 
                if(arr[i] == null){ 
                    return true; 
                } 
            } 
                return false; 
        }else{ 
            for(int i=0; i<arr.length; i++){ 
                if(obj.equals(arr[i])){ 
                    return true; 
                } 
            } 
            return false; 
        } 
    } 
    
    public static String getFileNameWithoutPath(String fullPathedName){
        if(fullPathedName==null) return null;
        File file = new File(fullPathedName);
        if(file==null) return null;
        return file.getName();
    }
    
    public static boolean equals(Object one, Object two){
        return one != null ? one.equals(two) : two == null;
    }
    
    /**
     * Returns the position of the first element equal to obj, comparing through equals, so a null
     * obj finds the first null slot; -1 when there is no match or the array is null or empty.
     */
    public static int getIndex(Object obj, Object[] arr){
        if(arr==null||arr.length==0) return -1;
        int result = -1;
        for(int i=0; i<arr.length; i++){
            if(equals(obj, arr[i])){
                result = i;
                break;
            }
        }
        return result;
    }
    
    /**
     * Checks each element against the growing list, so repeats within arr go in once, and returns
     * whether the size changed: list [a] with {a,b,b} ends as [a,b] and returns true.
     */
    public static final boolean addDistinct(List v, Object[] arr){
        if(arr == null){ 
            return false;
        }
        boolean result=false;
        int size = v.size();
        try{
            for(int i=0; i<arr.length; i++){
                if(!v.contains(arr[i])) v.add(arr[i]);
            }
        }finally{
            result = (size!=v.size());
        }
        return result;
    }
    
    public static final String toString(Object obj){
        if(obj == null){
            return String.valueOf(obj);
        }
        boolean isArray = obj.getClass().isArray();
        if(!isArray){
            return obj.toString();
        }
        // Reflection boxes each element, so primitive arrays print too: int[]{2,4,6} gives
        // [2,4,6], and {{null,"RR"},null} gives [[null,RR],null].
        int iLength = Array.getLength(obj);
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        Object innerObj;
        for(int i=0; i< iLength; i++){
            innerObj = Array.get(obj,i);
            sb.append(toString(innerObj));
            if(i< (iLength-1))
                sb.append(",");
        }
        sb.append("]");
        return sb.toString();
    }
    
    /**
     * Prints sample renderings; the Vector is not an array, so its own toString is used and its
     * int[] element is not expanded.
     */
    public static void main(String[] args){
        System.out.println(Tools.toString(new Object()));
        System.out.println(Tools.toString(new String[]{"ab",null,"A4dj"}));
        System.out.println(Tools.toString(new String[][]{{null,"RR"},{"iii","&&&", null,"End"},null}));
        System.out.println(Tools.toString(new String[][][]{{{null,"RR"},{"iii","&&&", null,"End"},null},null, {{null,"RR"},{"iii","&&&", null,"End"},null}}));
        System.out.println(Tools.toString(new int[]{2,4,6}));
        System.out.println(Tools.toString(new int[][]{{2,4,6},{1,3,5}}));
        System.out.println(Tools.toString(new int[][][]{{{2,4,6},{1,3,5}},{{2,4,6},{1,3,5}}}));
        
        Vector v = new Vector();
        v.add("aaa");
        v.add(null);
        v.add(new int[]{2,4,6});
        System.out.println(Tools.toString(v));
        
    }   
}
