package jet.util;

import java.util.Properties;

/**
 * Settings read from an ASCII properties file (other characters written as Unicode escapes).
 */
public class AsciiProperties extends Properties {
}
