package kd.bos.ext.fi.ai.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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
     * set. Ids already among the success pk ids are not added again. A non-blank error is added to sr
     * as an error and marks sr as failed.
     *
     * @return sr
     */
    public static OperationResult buildResult(Long[] billIds, String error, OperationResult sr, Date start,
            boolean preBuild) {
        List<Long> ids = new ArrayList<>();
        if (billIds != null) {
            Arrays.stream(billIds).filter(Objects::nonNull).distinct().forEach(ids::add);
        }
        List<Long> succeeded = preBuild ? ids : getBillsWithVoucher(ids, start);

        List<Object> successPkIds = sr.getSuccessPkIds();
        Set<String> known = new HashSet<>();
        for (Object pk : successPkIds) {
            if (pk != null) {
                known.add(pk.toString());
            }
        }
        for (Long id : succeeded) {
            if (known.add(id.toString())) {
                successPkIds.add(id);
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

    /**
     * The ids, in their order, that have an ai_daptracker record created at or after start (any
     * record when start is null).
     */
    private static List<Long> getBillsWithVoucher(List<Long> ids, Date start) {
        List<Long> result = new ArrayList<>();
        if (ids.isEmpty()) {
            return result;
        }
        DynamicObjectCollection trackers = QueryServiceHelper.query("ai_daptracker", "sourcebillid,createdate",
                new QFilter[] {new QFilter("sourcebillid", "in", ids)});
        Set<Long> withVoucher = new HashSet<>();
        for (DynamicObject tracker : trackers) {
            Date createDate = tracker.getDate("createdate");
            if (start == null || (createDate != null && !createDate.before(start))) {
                withVoucher.add(tracker.getLong("sourcebillid"));
            }
        }
        for (Long id : ids) {
            if (withVoucher.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }
}
