// Stand-in of the host platform's API (not the real platform): the platform's error codes that the plug-ins use.
package kd.bos.exception;

public class BosErrorCode {

    public static final ErrorCode operationFailed = new ErrorCode("bos.operationFailed", "{0}");
}
