/*
 * Stand-in for the host platform's request context: the current user and trace id of the run.
 * One context serves the whole process, so background threads see the user that started the work.
 */
package kd.bos.context;

public class RequestContext {

    private static volatile RequestContext current = new RequestContext(0L);

    private final long currUserId;
    private final String traceId;

    private RequestContext(long currUserId) {
        this.currUserId = currUserId;
        this.traceId = Long.toHexString(System.nanoTime());
    }

    public static RequestContext get() {
        return current;
    }

    /** Starts a new context for the user, as the host does when a request or task begins. */
    public static RequestContext create(long userId) {
        current = new RequestContext(userId);
        return current;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getTraceId() {
        return traceId;
    }
}
