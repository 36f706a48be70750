package jet.rptservice.pub;

public class RSDInfoForSingleRptSet {
}
