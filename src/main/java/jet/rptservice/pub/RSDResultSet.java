package jet.rptservice.pub;

public class RSDResultSet {
}
