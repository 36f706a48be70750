/*
 * Counting semaphore for CPU-limited licences. free holds the tokens left, waiting counts the
 * workers blocked in checkToken, and every change to them happens under the instance monitor.
 * checkToken takes or returns a token, giveBack returns one and wakes the waiters, and release
 * returns one and unregisters the worker. Each worker's own state is kept through setHasToken: 0
 * while waiting, 1 with a token, -1 without.
 */
package jet.util;

import java.util.Hashtable;

/**
 * The CPU tokens of a flexible-CPU licence: at most as many workers (report engines, data
 * buffers, stream engines) run at once as the licence allows CPUs; the others wait for a token.
 * A worker asks for a token (need true) before a step and gives it back (need false) after it;
 * a worker that asks again while holding one while others wait hands it on first.
 */
public class CPUToken {
    private int free;
    /**
     * Workers currently blocked inside checkToken; a caller that already holds a token keeps it
     * while this is 0.
     */
    private int waiting;
    private final Hashtable registered = new Hashtable();

    private CPUToken(int tokens) {
        free = tokens;
    }

    /**
     * The token of a machine with cpuCount CPUs under a licence of maxcpu CPUs (0: no limit),
     * built for the given engine.
     */
    public static CPUToken buildToken(int maxcpu, int cpuCount, tokenChecker owner) {
        // Example: maxcpu 2 on 8 CPUs gives 2 tokens; maxcpu 0 on 4 CPUs gives 4.
        CPUToken token = new CPUToken(maxcpu > 0 ? Math.min(maxcpu, cpuCount) : cpuCount);
        token.register(owner);
        return token;
    }

    public synchronized void register(tokenChecker worker) {
        if (worker != null) {
            registered.put(worker, worker);
        }
    }

    /** Gives back the worker's token, if it holds one, and forgets the worker. */
    public synchronized void release(tokenChecker worker) {
        giveBack(worker);
        registered.remove(worker);
    }

    /**
     * Takes (need true) or gives back (need false) the worker's token.
     *
     * @param usedTime the time, in ms, the worker used its token since it last checked
     */
    public synchronized void checkToken(tokenChecker worker, long usedTime, boolean need) {
        if (!need) {
            giveBack(worker);
            return;
        }
        // A holder keeps its token when no one waits; otherwise it gives it back and asks again
        // through the same wait below.
        if (worker.hasToken()) {
            if (waiting == 0) {
                return;
            }
            giveBack(worker);
        }
        worker.setHasToken(0);
        waiting++;
        try {
            // The test repeats after every wake-up because notifyAll wakes every waiter for what
            // may be a single freed token.
            while (free <= 0) {
                wait();
            }
        } catch (InterruptedException e) {
            // an interrupted worker goes on without a token
            Thread.currentThread().interrupt();
            // An interrupted worker is marked as holding no token, and free is not decreased.
            worker.setHasToken(-1);
            return;
        } finally {
            // Runs on both the normal and the interrupted path, so waiting always drops back.
            waiting--;
        }
        free--;
        worker.setHasToken(1);
    }

    private void giveBack(tokenChecker worker) {
        // A worker without a token adds nothing to free, so a repeated give-back cannot create an
        // extra token.
        if (worker.hasToken()) {
            free++;
            notifyAll();
        }
        worker.setHasToken(-1);
    }
}
