/*
 * Extends a crosstab summary field with integer settings (type, break-by, refer, function, refer
 * index) and an isX flag, and refines compare to fold those settings into the parent's result
 * code. duplicate and toString carry the extra values; the three instance-name strings are neither
 * copied nor compared.
 */
package jet.reportLogic.objectInfo;

public class CTSpecialFldInfo extends CTSumFldInfo
{
	
	public int type;
	
	public int breakBy;
	
	public int refer;
	
	public int function;
	
	public int referIndex;

	public boolean isX;
	
	public String breakByInstName;
	
	public String referInstName;
	
	public String referIndexInstName;

	public CTSpecialFldInfo()
	{
		
	}
	
	public CTSpecialFldInfo(String relativeField, String aggFunc, String label, int type, int breakby, int refer, int function, boolean isX, int referIndex)
	{
		super(relativeField, aggFunc, label);
		this.type = type;
		this.breakBy = breakby;
		this.refer = refer;
		this.function = function;
		this.isX = isX;
		this.referIndex = referIndex;
	}

	
	public int compare(CTSumFldInfo newOne)
	{
		// A non-special argument gives 2 at once; otherwise a parent result below zero (relative
		// field differs, -99) is passed on unchanged, any differing extra setting gives 2, and
		// equal settings give 0 when the parent gave 0 or 3 when the parent gave 1. Example: same
		// field, new label, same settings gives parent 1, so 3.
		if(!(newOne instanceof CTSpecialFldInfo))	return 2;
		
		CTSpecialFldInfo other = (CTSpecialFldInfo)newOne; 
		
		int result = super.compare(newOne);
		
		int tmp = 0;
		
		if(other.type != type
			|| other.breakBy != breakBy
			|| other.refer != refer
			|| other.function != function
			|| other.isX != isX
			|| other.referIndex != referIndex)
			tmp = 1;
			
		if(result < 0) // relative field differs
		{
			return result;
		}
		else if(result == 0) // == 0
		{
			if(tmp == 1)
				return 2;
			else
				return 0;
		}
		else // > 0
		{	
			if(tmp == 1)
				return 2; // totally different
			else 
				return 3;
		}
	}
	
	public CTSumFldInfo duplicate()
	{
		return new CTSpecialFldInfo(this.relativeField, this.aggFunc, this.label, this.type, this.breakBy, this.refer, this.function, this.isX, this.referIndex);
	}
	
	public String toString()
	{
		String result = "CTSpecialFldInfo[" + this.aggFunc + ", " + this.relativeField + "," + this.label
				 + "," + this.type + ", " + this.breakBy + "," + this.refer + "," + this.function + ", " + this.isX + "," + this.referIndex + "]";
		return result ;
	}



}
