// Stand-in of the host platform's API (not the real platform): a business error; its message is the code's pattern filled with the arguments.
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public KDBizException(ErrorCode errorCode, Object... args) {
        super(format(errorCode.getMessage(), args));
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    private static String format(String pattern, Object[] args) {
        String message = pattern;
        for (int i = 0; args != null && i < args.length; i++) {
            message = message.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return message;
    }
}
