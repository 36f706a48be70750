package jet.rptservice.util;

public class DataTools {
}
