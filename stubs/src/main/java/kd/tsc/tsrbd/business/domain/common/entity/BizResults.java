/*
 * Stand-in for the sibling recruitment-base app's result factory: builds successful and failed
 * BizResult objects, with or without a code and message.
 */
package kd.tsc.tsrbd.business.domain.common.entity;

import kd.sdk.tsc.common.vo.BizResult;

public final class BizResults {

    private BizResults() {
    }

    public static <T> BizResult<T> success() {
        return new BizResult<>(true, null, null);
    }

    public static <T> BizResult<T> success(Integer code, String message) {
        return new BizResult<>(true, code, message);
    }

    public static <T> BizResult<T> failed(Integer code, String message) {
        return new BizResult<>(false, code, message);
    }
}
