/*
 * A form operation that opens the invoices linked to the financial payable bills (ap_finapbill)
 * related to one selected bill. If the current entity is ap_finapbill itself, its own id is used.
 * Otherwise BOTP tracking is searched downstream first, and upstream only when downstream finds
 * none. The bill ids go to the ap service buildViewInvoiceParams. Its returned map becomes the
 * custom parameters of a modal form, whose form id depends on an er_stdconfig setting.
 */
package kd.bos.ext.fi.operation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

public class ViewApInvoice extends FormOperate {
    private static final Log logger = LogFactory.getLog(ViewApInvoice.class);

    @Override
    protected OperationResult invokeOperation() {
        String entityId = this.getEntityId();
        // Keys are gathered in a List, so duplicates are not merged. The same bill appearing twice
        // gives a size of 2 and triggers the single-selection tip.
        List<Object> billIds = getSelectedBillIds();

        if (billIds.size() == 0) {
            getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "ViewApInvoice_0", "bos-ext-fi", new Object[0]));
            return null;
        }

        if (billIds.size() != 1) {
            getView().showTipNotification(ResManager.loadKDString("请选择单条数据联查。", "ViewApInvoice_1", "bos-ext-fi", new Object[0]));
            return null;
        }

        // Every collected key is a Long, so parsing its string form yields the same value.
        long billId = Long.parseLong(String.valueOf(billIds.get(0)));
        List<Long> finApBillIds = new ArrayList<>(64);

        if ("ap_finapbill".equals(entityId)) {
            finApBillIds.add(billId);
        } else {
            // 当前单据向下查询
            Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills(entityId, new Long[] {billId});
            // Only the ap_finapbill entry of the tracker result is used. Other target entity types
            // are ignored.
            if (!ObjectUtils.isEmpty(targetBills) && !ObjectUtils.isEmpty(targetBills.get("ap_finapbill"))) {
                finApBillIds.addAll(targetBills.get("ap_finapbill"));
            }

            // Upstream bills are searched only when downstream found none. The two directions are
            // never combined.
            if (finApBillIds.isEmpty()) {
                // 当前单据向上查询
                Map<String, HashSet<Long>> sourceBills = BFTrackerServiceHelper.findSourceBills(entityId, new Long[] {billId});
                if (!ObjectUtils.isEmpty(sourceBills) && !ObjectUtils.isEmpty(sourceBills.get("ap_finapbill"))) {
                    finApBillIds.addAll(sourceBills.get("ap_finapbill"));
                }
            }
        }

        if (finApBillIds.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("当前单据未关联财务应付单，请重新选择数据。", "ViewApInvoice_2", "bos-ext-fi", new Object[0]));
            return null;
        }

        // The service is called by name through dispatch. An empty or null map is taken to mean
        // that no invoices are linked.
        Map<String, Object> viewInvoiceMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("fi", "ap", "ApViewInvoiceService",
                "buildViewInvoiceParams", new Object[] {finApBillIds});
        if (ObjectUtils.isEmpty(viewInvoiceMap)) {
            getView().showTipNotification(ResManager.loadKDString("财务应付单未关联来自发票云的发票，请重新选择数据。", "ViewApInvoice_3", "bos-ext-fi", new Object[0]));
            return null;
        }
        logger.info("ViewApInvoice viewInvoiceMap : " + viewInvoiceMap);

        // This flag picks the form: er_invoicecloudpage_pc when it is true, rim_view_invoice
        // otherwise.
        boolean isOldInvCloud = isOldInvCloud();
        logger.info("ViewApInvoice isOldInvCloud : " + isOldInvCloud);
        String viewInvoicePageEntity = isOldInvCloud ? "er_invoicecloudpage_pc" : "rim_view_invoice";

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(viewInvoicePageEntity);
        // The form opens modally without a title, carrying the service map as its parameters.
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParams(viewInvoiceMap);
        parameter.setShowTitle(false);
        this.getView().showForm(parameter);
        return null;
    }

    private List<Object> getSelectedBillIds() {
        // Same collection rules as a list or bill view selection. Only Long primary keys are kept,
        // and any other view type returns an empty list.
        List<Object> billIds = new ArrayList<>(32);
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

    private boolean isOldInvCloud() {
        DynamicObject queryOne = QueryServiceHelper.queryOne("er_stdconfig", "value", new QFilter[] {new QFilter("key", "=", "invoicecloud.invoicecloudxh")});
        // A missing config record, or any value other than the exact string "true", selects the
        // older page. For example, "TRUE" selects the older page, because equals is
        // case-sensitive.
        return queryOne == null || !"true".equals(queryOne.getString("value"));
    }
}
