package kd.bos.ext.fi.ai.operation;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Completes the OperationResult of a voucher-generation run from the vouchers it produced.
 */
public class DapOperationResultHelper {

    private DapOperationResultHelper() {
    }

    /**
     * Adds the bills that got a voucher in this run to the success pk ids of sr: those with an
     * ai_daptracker record (sourcebillid) created at or after start, or every bill when preBuild is
     * set. A non-blank error is added to sr as an error and marks sr as failed.
     *
     * @return sr
     */
    public static OperationResult buildResult(Long[] billIds, String error, OperationResult sr, Date start,
            boolean preBuild) {
        Set<Long> withVoucher = new HashSet<>();
        if (!preBuild && billIds.length > 0) {
            for (DynamicObject tracker : QueryServiceHelper.query("ai_daptracker", "sourcebillid,createdate",
                    new QFilter("sourcebillid", "in", billIds).toArray())) {
                Date createDate = tracker.getDate("createdate");
                if (createDate != null && !createDate.before(start)) {
                    withVoucher.add(tracker.getLong("sourcebillid"));
                }
            }
        }
        List<Object> successPkIds = sr.getSuccessPkIds();
        for (Long billId : billIds) {
            if ((preBuild || withVoucher.contains(billId)) && !successPkIds.contains(billId)) {
                successPkIds.add(billId);
            }
        }
        if (StringUtils.isNotBlank(error)) {
            OperateErrorInfo errorInfo = new OperateErrorInfo();
            errorInfo.setMessage(error);
            errorInfo.setErrorLevel(ErrorLevel.Error.name());
            sr.getAllErrorInfo().add(errorInfo);
            sr.setSuccess(false);
        }
        return sr;
    }
}
