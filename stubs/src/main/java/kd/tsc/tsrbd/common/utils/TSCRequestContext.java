/*
 * Stand-in for the sibling recruitment-base app's request context shortcut: the current user of
 * the host's request context.
 */
package kd.tsc.tsrbd.common.utils;

import kd.bos.context.RequestContext;

public final class TSCRequestContext {

    private TSCRequestContext() {
    }

    public static long getUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
