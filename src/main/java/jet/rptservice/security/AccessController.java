package jet.rptservice.security;

public class AccessController {
}
