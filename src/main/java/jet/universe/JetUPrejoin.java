package jet.universe;

/** A join defined ahead between two tables of a connection. */
public class JetUPrejoin extends JetUResourceEntity {

	public JetUPrejoin() {
		super();
	}

	public String getInstancePrefix() {
		return "Prejoin";
	}
}
