package jet.connect;

/**
 * A stored procedure call run through a JDBC statement, with the limits of a DbQuery.
 */
public class DbProcedure extends DbQuery {
}
