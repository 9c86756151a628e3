/*
 * Carries the outcome of one executed service call: either the parsed body or a Failure with a
 * code and a message, never both. The constructor is private, so a Result is made only through
 * success or error.
 */
package ua.tallerex.dio.minipos.net;

/** The outcome of a service call: the parsed body, or an error (code 0: no connection, else the HTTP code). */
public class Result {
    private final Object data;
    private final Failure error;

    private Result(Object data, Failure error) {
        this.data = data;
        this.error = error;
    }

    public static Result success(Object data) {
        return new Result(data, null);
    }

    public static Result error(int code, String message) {
        return new Result(null, new Failure(code, message));
    }

    public boolean isSuccess() {
        // Success depends only on there being no Failure, so a success whose data is null is still
        // a success.
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    public Object getData() {
        return data;
    }

    public Failure getError() {
        return error;
    }

    public static class Failure {
        private final int code;
        private final String message;

        Failure(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
