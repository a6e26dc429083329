// Stand-in of the host platform's API (not the real platform): a plain view that records what plug-ins show and invoke on it.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.SessionManager;

/**
 * Unlike a real platform view, which shows notifications, operation results and forms to the user,
 * this stub only appends each of them to its public lists, where they can be read back.
 */
public class FormView implements IFormView {

    public final List<String> tips = new ArrayList<>();

    public final List<String> successes = new ArrayList<>();

    public final List<OperationResult> operationResults = new ArrayList<>();

    public final List<FormShowParameter> shownForms = new ArrayList<>();

    public final List<String> invokedOperations = new ArrayList<>();

    public int refreshCount;

    protected IDataModel model = key -> null;

    private final String pageId;

    private final String entityId;

    private final Map<String, String> cache = new HashMap<>();

    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }
    };

    private final Map<String, FormOperate> operates = new HashMap<>();

    private FormShowParameter formShowParameter = new FormShowParameter();

    public FormView(String pageId, String entityId) {
        this.pageId = pageId;
        this.entityId = entityId;
        SessionManager.getCurrent().register(this);
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public void setFormShowParameter(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        successes.add(message);
    }

    @Override
    public void showSuccessNotification(String message, int duration) {
        successes.add(message);
    }

    @Override
    public void showOperationResult(OperationResult result, String title) {
        operationResults.add(result);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public void registerOperate(String key, FormOperate op) {
        operates.put(key, op);
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, null);
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        invokedOperations.add(operateKey);
        FormOperate op = operates.get(operateKey);
        // When no operate is registered for the key, this stub returns null instead of running the
        // operation as the platform does, and only the "refresh" key leaves a trace, by raising
        // refreshCount.
        if (op == null) {
            if ("refresh".equals(operateKey)) {
                refreshCount++;
            }
            return null;
        }
        return op.run(this, entityId, operateKey, option == null ? OperateOption.create() : option);
    }

    /**
     * Closes a shown form as the host does: creates the class named in its close callback and
     * hands it the return data.
     */
    public void closeForm(FormShowParameter shown, Object returnData) {
        ICloseCallBack callBack;
        try {
            callBack = (ICloseCallBack) Class.forName(shown.getCloseCallBack().getClassName())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        callBack.closedCallBack(new ClosedCallBackEvent(this, shown.getCloseCallBack().getActionId(), returnData));
    }
}
