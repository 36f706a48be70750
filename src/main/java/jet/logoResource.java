/*
 * Holds one public product-name constant that message and version texts read.
 */
package jet;

/**
 * The product name shown in messages and version texts.
 */
public class logoResource {
    public static final String ProductName = "Report Engine";
}
