// Stand-in of the host platform's API (not the real platform): the result of an operation; plain fields, so it round-trips through JSON.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {

    private boolean success = true;

    private boolean showMessage = true;

    private List<Object> successPkIds = new ArrayList<>();

    private List<OperateErrorInfo> allErrorInfo = new ArrayList<>();

    private ValidateResultCollection validateResult = new ValidateResultCollection();

    public OperationResult() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    /**
     * The operation errors followed by the validation errors, in a new list.
     */
    public List<OperateErrorInfo> getAllErrorOrValidateInfo() {
        List<OperateErrorInfo> all = new ArrayList<>(allErrorInfo);
        all.addAll(validateResult.getAllErrorInfo());
        return all;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }
}
