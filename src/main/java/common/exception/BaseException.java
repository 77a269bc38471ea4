package common.exception;

/**
 * Failure of a request, delivered to ExecutionCallback.onFailure. The code is the HTTP status for
 * non-2xx answers, or an error code of the request engine (e.g. 11000 = response parse failure).
 */
public class BaseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public BaseException(int code, Throwable cause) {
        super(cause == null ? "error " + code : cause.getMessage(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
