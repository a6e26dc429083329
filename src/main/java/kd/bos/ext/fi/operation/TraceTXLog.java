/*
 * A form operation on a list or bill view that traces distributed-transaction logs for exactly one
 * selected bill. It looks the logs up twice, by the bare primary key and by "entityId#pk", and
 * merges the results. It then opens a dtx_query_report tab filtered on transaction xids. When an
 * uncompleted related branch exists, it also opens a dtx_log_report tab for that branch's xid.
 * Every path returns null, so results reach the user only as tips and new tabs.
 */
package kd.bos.ext.fi.operation;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.kdtx.common.entity.BranchExecuteInfo;
import kd.bos.kdtx.common.entity.TxLogInfo;
import kd.bos.kdtx.sdk.api.KdtxBusinessHelper;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.report.ReportShowParameter;

public class TraceTXLog extends FormOperate {
    private static Log logger = LogFactory.getLog(TraceTXLog.class);
    @Override
    protected OperationResult invokeOperation() {
        IFormView view = getView();

        // Only Long primary keys are collected. Selecting rows whose keys are of another type
        // leads to the "nothing selected" tip.
        Set<Object> billIds = getSelectedBillIds();
        if (billIds.size() == 0) {
            getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "TraceTXLog_0", "bos-ext-fi", new Object[0]));
            return null;
        }
        if (billIds.size() != 1) {
            getView().showTipNotification(ResManager.loadKDString("请选择单条数据联查。", "TraceTXLog_1", "bos-ext-fi", new Object[0]));
            return null;
        }

        Object pk = billIds.iterator().next();
        // Logs can be recorded under either the bare id or the entity-qualified key, so both are
        // queried. With putAll, an xid present in both maps keeps the entry from the second query.
        String key = getEntityId() + "#" + pk;
        Map<String, List<TxLogInfo>> txLogInfoMap = KdtxBusinessHelper.queryTxLogInfo(String.valueOf(pk));
        txLogInfoMap.putAll(KdtxBusinessHelper.queryTxLogInfo(key));
        // An empty merged map ends the operation with a tip, so no report opens.
        if (ObjectUtils.isEmpty(txLogInfoMap)) {
            getView().showTipNotification(ResManager.loadKDString("未查到对应的分布式事务日志。", "TraceTXLog_2", "bos-ext-fi", new Object[0]));
            return null;
        }
        logger.info("txLogInfoMap:" + txLogInfoMap);

        // This set is replaced below when there is no uncompleted branch.
        Set<String> xidSet = new HashSet<>(2);
        Map<String, List<BranchExecuteInfo>> uncompletedBranchMap = KdtxBusinessHelper.queryUncompletedRelativeTxBranchExecuteInfos(String.valueOf(pk));
        uncompletedBranchMap.putAll(KdtxBusinessHelper.queryUncompletedRelativeTxBranchExecuteInfos(key));
        logger.info("uncompletedBranchMap:" + uncompletedBranchMap);
        // An uncompleted branch narrows the report to one xid. Otherwise every xid from the log
        // map is shown. For example, logs under xids A and B with no uncompleted branch give the
        // filter {A, B}.
        if (!ObjectUtils.isEmpty(uncompletedBranchMap)) {
            // Only the first key is used. With several uncompleted xids, the one chosen depends on
            // the map's iteration order.
            String xid = uncompletedBranchMap.keySet().iterator().next();
            xidSet.add(xid);
        } else {
            xidSet = new HashSet<>(txLogInfoMap.keySet());
        }

        ReportShowParameter rsp = new ReportShowParameter();
        rsp.setFormId("dtx_query_report");
        rsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        ReportQueryParam rqp = new ReportQueryParam();
        FilterInfo filterInfo = new FilterInfo();
        filterInfo.addFilterItem("search_xid", xidSet, "in");
        filterInfo.addFilterItem("search_tx_type", "-1");
        //条件设置
        rqp.setFilter(filterInfo);
        rsp.setQueryParam(rqp);
        // Rights are flagged both on the parameter and through the isHasRight custom parameter.
        rsp.setHasRight(true);
        rsp.setCustomParam("isHasRight", true);
        view.showForm(rsp);

        // The log tab is opened after the query tab, for the same first xid chosen above.
        if (!ObjectUtils.isEmpty(uncompletedBranchMap)) {
            String xid = uncompletedBranchMap.keySet().iterator().next();
            ReportShowParameter logrsp = new ReportShowParameter();
            logrsp.setFormId("dtx_log_report");
            logrsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            ReportQueryParam logrqp = new ReportQueryParam();
            FilterInfo logfilterInfo = new FilterInfo();
            logfilterInfo.addFilterItem("search_xid", xid);
            logrqp.setFilter(logfilterInfo);
            logrsp.setQueryParam(logrqp);
            logrsp.setHasRight(true);
            logrsp.setCustomParam("isHasRight", true);
            view.showForm(logrsp);
        }

        return null;
    }

    /**
     * 获取选中的单据ID
     */
    protected Set<Object> getSelectedBillIds() {
        // In a list view, each selected row's Long key is added. In a bill view, the model's key
        // is added if it is a Long. Any other view yields an empty set. Because the result is a
        // Set, repeated rows for one bill count as one selection.
        Set<Object> billIds = new HashSet<>();
        if (getView() instanceof IListView) {
            IListView listView = (IListView) getView();
            for (ListSelectedRow row : listView.getSelectedRows()) {
                if (row.getPrimaryKeyValue() instanceof Long) {
                    Long billId = (Long) row.getPrimaryKeyValue();
                    billIds.add(billId);
                }
            }
        } else if (getView() instanceof IBillView) {
            IBillView billView = (IBillView) getView();
            IBillModel billModel = (IBillModel) billView.getModel();
            if (billModel.getPKValue() instanceof Long) {
                Long billId = (Long) billModel.getPKValue();
                billIds.add(billId);
            }
        }
        return billIds;
    }
}
