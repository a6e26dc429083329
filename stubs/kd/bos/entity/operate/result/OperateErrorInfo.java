// Stand-in of the host platform's API (not the real platform): one error of an operation.
package kd.bos.entity.operate.result;

public class OperateErrorInfo {

    private String message;

    private String errorLevel;

    private Object pkValue;

    private String title;

    public OperateErrorInfo() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorLevel() {
        return errorLevel;
    }

    public void setErrorLevel(String errorLevel) {
        this.errorLevel = errorLevel;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
