// Stand-in of the host platform's API (not the real platform): a page shown to the user, as the plug-ins see it.
package kd.bos.form;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

public interface IFormView {

    String getPageId();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showSuccessNotification(String message, int duration);

    void showOperationResult(OperationResult result, String title);

    void showForm(FormShowParameter parameter);

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);
}
