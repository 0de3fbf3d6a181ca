/*
 * Stand-in for the SDK's business result: whether an operation succeeded, its code and message,
 * and the data it gives back.
 */
package kd.sdk.tsc.common.vo;

public class BizResult<T> {

    private final boolean success;
    private final Integer code;
    private final String message;
    private T data;

    public BizResult(boolean success, Integer code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
