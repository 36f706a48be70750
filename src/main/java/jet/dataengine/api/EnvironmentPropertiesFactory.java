/*
 * Instantiates the environment properties class by name on every call. If reflection fails, null
 * is returned, and the assertion fires only when assertions are enabled.
 */
package jet.dataengine.api;

public class EnvironmentPropertiesFactory {

    public static JEnvironmentProperties getEnviromentProperties() {


        JEnvironmentProperties rv;

        try {
            rv = (JEnvironmentProperties) Class.forName("jet.dataengine8.EnvironmentProperties").newInstance();
        } catch (InstantiationException e) {

            rv = null;

            assert (false) : "create JEnvironmentProperties error.";


        } catch (IllegalAccessException e) {
            assert (false) : "create JEnvironmentProperties error.";
            rv = null;

        } catch (ClassNotFoundException e) {
            assert (false) : "create JEnvironmentProperties error.";

            rv = null;

        }

        return rv;
    }

}
