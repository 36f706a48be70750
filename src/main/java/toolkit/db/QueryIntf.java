package toolkit.db;

/** Marks a query model that writes its own SQL statement. */
public interface QueryIntf {
}
