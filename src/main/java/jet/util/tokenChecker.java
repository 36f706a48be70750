/*
 * Contract for setting a worker's token state and for asking whether it holds or waits for a
 * token.
 */
package jet.util;

/**
 * A worker that runs under a CPU token: its token state is above 0 while it holds the token,
 * 0 while it waits for one, and -1 when idle.
 */
public interface tokenChecker {
    void setHasToken(int state);

    boolean hasToken();

    boolean inWait();
}
