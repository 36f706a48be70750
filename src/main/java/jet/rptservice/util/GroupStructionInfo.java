package jet.rptservice.util;

public class GroupStructionInfo {
}
