package jet.textobj;

/**
 * A laid-out line of a paragraph: its parts are TabHolders, the pieces between tab stops.
 */
public class LineHolder extends Holder
{
}
