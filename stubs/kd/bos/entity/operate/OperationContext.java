// Stand-in of the host platform's API (not the real platform): names the entity and operation being run.
package kd.bos.entity.operate;

public class OperationContext {

    private String operationKey;

    private String entityTypeId;

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }
}
