// Stand-in of the host platform's API (not the real platform): the server side of an entity operation: loads the records and runs the steps.
package kd.bos.service.operation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.OperationContext;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Runs an operation in memory: excute reloads the records by id, counts each loaded pk as a
 * success, then passes them through callOperation and executeOperate, which here change nothing.
 */
public class DapEntityOperateService {

    protected MainEntityType billEntityType;

    protected MainEntityType subEntityType;

    protected String operationKey;

    protected Map<String, Object> operateMetaMap = new HashMap<>();

    private OperateOption option;

    private OperationResult operationResult = new OperationResult();

    public void setEntityType(MainEntityType entityType) {
        this.billEntityType = entityType;
        this.subEntityType = entityType;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public void setOperateMetaMap(Map<String, Object> operateMetaMap) {
        this.operateMetaMap = operateMetaMap;
    }

    public OperateOption getOption() {
        if (option == null) {
            option = OperateOption.create();
        }
        return option;
    }

    public OperationContext getOperationContext() {
        OperationContext context = new OperationContext();
        context.setEntityTypeId(billEntityType == null ? null : billEntityType.getName());
        context.setOperationKey(operationKey);
        return context;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }

    public OperationResult excute(Object[] ids) throws Exception {
        operationResult = new OperationResult();
        DynamicObject[] objs = BusinessDataServiceHelper.load(ids, billEntityType);
        for (DynamicObject obj : objs) {
            operationResult.getSuccessPkIds().add(obj.getPkValue());
        }
        DynamicObject[] that = callOperation(objs);
        executeOperate(that);
        return operationResult;
    }

    protected DynamicObject[] callOperation(DynamicObject[] objs) {
        return objs;
    }

    protected void executeOperate(DynamicObject[] objs) {
    }

    public String getGenerateProcessKey() {
        return "";
    }
}
