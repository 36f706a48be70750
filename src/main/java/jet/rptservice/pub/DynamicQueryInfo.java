package jet.rptservice.pub;

public class DynamicQueryInfo {
}
