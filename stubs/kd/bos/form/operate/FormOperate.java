// Stand-in of the host platform's API (not the real platform): an operation run on a view; the host calls run().
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;

public abstract class FormOperate {

    private IFormView view;

    private String entityId;

    private String operateKey;

    private OperateOption option;

    public IFormView getView() {
        return view;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        if (option == null) {
            option = OperateOption.create();
        }
        return option;
    }

    protected abstract OperationResult invokeOperation();

    public OperationResult run(IFormView view, String entityId, String key, OperateOption option) {
        this.view = view;
        this.entityId = entityId;
        this.operateKey = key;
        this.option = option;
        return invokeOperation();
    }
}
