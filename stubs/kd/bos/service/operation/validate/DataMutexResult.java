// Stand-in of the host platform's API (not the real platform): whether a data lock was obtained.
package kd.bos.service.operation.validate;

public class DataMutexResult {

    private final boolean success;

    public DataMutexResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
