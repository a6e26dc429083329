// Stand-in of the host platform's API (not the real platform): an entity operation run on a view in steps that plug-ins override.
package kd.bos.entity.operate;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.FormOperate;

public class DefaultEntityOperate extends FormOperate {

    @Override
    protected OperationResult invokeOperation() {
        OperationResult result = new OperationResult();
        if (beforeInvokeOperation(result)) {
            afterInvokeOperation(result);
            showSuccessMessage();
        }
        afterOperationClose(result);
        return result;
    }

    protected boolean beforeInvokeOperation(OperationResult result) {
        return true;
    }

    protected void afterInvokeOperation(OperationResult result) {
    }

    protected void showSuccessMessage() {
        if (getView() != null) {
            getView().showSuccessNotification(getOperateKey() + " succeeded.");
        }
    }

    protected void afterOperationClose(OperationResult result) {
    }
}
