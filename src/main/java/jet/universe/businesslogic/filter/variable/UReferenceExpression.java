/*
 * Describes a reference to a named item and one of its attributes inside a filter expression,
 * together with length, precision, scale, case sensitivity, currency and nullability. Each value
 * lives in a Jet property and is read back through a typed getter. A static table maps the
 * thirteen property names to indexes.
 */
package jet.universe.businesslogic.filter.variable;

import java.util.HashMap;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetString;

public class UReferenceExpression extends UVariableExpression {

    /**
     * Backs getName and setName in this class, so these accessors read and write refName and leave
     * the inherited name property untouched.
     */
    protected JetString refName = new JetString(this, "refName");

    protected JetString refAttrName = new JetString(this, "refAttrName");

    protected JetNumber length = new JetNumber(this, "length");
    protected JetNumber precision = new JetNumber(this, "precision");
    protected JetNumber scale = new JetNumber(this, "scale");
    protected JetBoolean caseSensitive = new JetBoolean(this, "caseSensitive");
    protected JetBoolean currency = new JetBoolean(this, "currency");
    /**
     * Nullability is stored as a number, not a boolean, and isNullable returns that int as is.
     */
    protected JetNumber nullAble = new JetNumber(this, "nullAble");

    protected JetBoolean isQualifyName = new JetBoolean(this, "isQualifyName", false);

    public String getInstancePrefix() {
        return "UReferenceExpression";
    }

    /**
     * Distinct type code for reference expressions.
     */
    public UReferenceExpression() {
        setType(32769);
    }

    public void setIsQualifyName(boolean isQualifyName) {
        this.isQualifyName.set(isQualifyName);
    }

    public boolean isQualifyName() {
        return isQualifyName.get();
    }

    /**
     * Overrides the inherited accessor, so even code that holds this object as a
     * UVariableExpression gets refName back.
     */
    public String getName() {
        return refName.get();
    }

    public void setName(String text) {
        refName.set(text);
    }

    public void setAttributeName(String string) {

        refAttrName.set(string);
    }

    public String getAtrributeName() {
        return refAttrName.get();
    }

    public void setLength(int length) {
        this.length.set(length);
    }

    public int getLength() {
        return length.intValue();
    }

    public void setPrecision(int precision) {
        this.precision.set(precision);
    }

    public int getPrecision() {
        return precision.intValue();
    }

    public void setScale(int scale) {
        this.scale.set(scale);
    }

    public int getScale() {
        return scale.intValue();
    }

    public boolean isCaseSensitive() {
        return caseSensitive.booleanValue();
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive.set(caseSensitive);
    }

    public boolean isCurrency() {
        return currency.booleanValue();
    }

    public void setCurrency(boolean currency) {
        this.currency.set(currency);
    }

    public int isNullable() {
        return nullAble.intValue();
    }

    public void setNullable(int nullable) {
        this.nullAble.set(nullable);
    }

    /**
     * The map is static and shared by all instances. Its order does not follow the field
     * declarations; for example refName is 5 while length is 4.
     */
    private static final HashMap referenceIndexes = new HashMap(13);

    static {
        referenceIndexes.put("datatype", new Integer(0));
        referenceIndexes.put("isQualifyName", new Integer(1));
        referenceIndexes.put("precision", new Integer(2));
        referenceIndexes.put("name", new Integer(3));
        referenceIndexes.put("length", new Integer(4));
        referenceIndexes.put("refName", new Integer(5));
        referenceIndexes.put("refAttrName", new Integer(6));
        referenceIndexes.put("nullAble", new Integer(7));
        referenceIndexes.put("scale", new Integer(8));
        referenceIndexes.put("currency", new Integer(9));
        referenceIndexes.put("type", new Integer(10));
        referenceIndexes.put("caseSensitive", new Integer(11));
        referenceIndexes.put("isParenthesized", new Integer(12));
    }

    public HashMap getIndecialMap() {
        return referenceIndexes;
    }

}
