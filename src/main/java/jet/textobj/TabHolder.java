package jet.textobj;

/**
 * The piece of a line from one tab stop to the next: its parts are TextHolders.
 */
public class TabHolder extends Holder
{
}
