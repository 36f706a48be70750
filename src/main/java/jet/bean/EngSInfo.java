package jet.bean;

/**
 * The engine information an engine initializer may hold; the initializer declares a slot for it
 * and reads nothing of it, so it has no members.
 */
public class EngSInfo {
}
