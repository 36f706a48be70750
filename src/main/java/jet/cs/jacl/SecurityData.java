package jet.cs.jacl;

/**
 * The users, groups and roles that the report server keeps, handed to the engine for its
 * permission checks.
 */
public interface SecurityData {
}
