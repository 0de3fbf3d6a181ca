/*
 * Stand-in for the host platform's id generator: unique ascending ids above every id the store
 * has seen.
 */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public final class ID {

    private static final AtomicLong LAST = new AtomicLong(1_000_000L);

    private ID() {
    }

    public static long genLongId() {
        return LAST.incrementAndGet();
    }

    /** Keeps later ids above an id that a data file brought in. */
    public static void reserve(long id) {
        LAST.accumulateAndGet(id, Math::max);
    }
}
