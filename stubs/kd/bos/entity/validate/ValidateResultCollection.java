// Stand-in of the host platform's API (not the real platform): the validation errors of an operation; plain fields, so it round-trips through JSON.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResultCollection {

    private List<OperateErrorInfo> allErrorInfo = new ArrayList<>();

    public ValidateResultCollection() {
    }

    public void addError(OperateErrorInfo error) {
        allErrorInfo.add(error);
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    /**
     * The pks of the validation errors (those that have one).
     */
    public Set<Object> getErrorPkIds() {
        Set<Object> pks = new LinkedHashSet<>();
        for (OperateErrorInfo error : allErrorInfo) {
            if (error.getPkValue() != null) {
                pks.add(error.getPkValue());
            }
        }
        return pks;
    }
}
