// Stand-in of the host platform's API (not the real platform): plain remote services that compute their answers from the in-memory store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Registered by DispatchServiceHelper's static initialiser.
 */
final class RemoteServiceStandIns {

    private RemoteServiceStandIns() {
    }

    static void registerAll() {
        // buildVoucher(billType, ids, param[, scheme])
        DispatchServiceHelper.register("fi", "ai", "BuildVoucherService", "buildVoucher",
                args -> buildVouchers((String) args[0], (String) args[0], (Collection<?>) args[1]));
        // onTimeBuildVoucher(billType, opKey, ids, param)
        DispatchServiceHelper.register("fi", "ai", "BuildVoucherService", "onTimeBuildVoucher",
                args -> buildVouchers((String) args[0], (String) args[0], (Collection<?>) args[2]));
        // eventBuildVoucher(entityTypeId, ids, param, eventClass): the bills are events
        DispatchServiceHelper.register("fi", "ai", "BuildVoucherService", "eventBuildVoucher",
                args -> buildVouchers("ai_event", (String) args[0], (Collection<?>) args[1]));
        DispatchServiceHelper.register("fi", "ai", "BuildVoucherService", "getVoucherEntity",
                args -> args[0] != null && QueryServiceHelper.exists("gl_voucher", args[0]) ? "gl_voucher" : null);
        DispatchServiceHelper.register("fi", "ap", "ApViewInvoiceService", "buildViewInvoiceParams",
                args -> buildViewInvoiceParams((List<?>) args[0]));
    }

    /**
     * Makes one gl_voucher and one ai_daptracker record per bill found in entity; returns "" when
     * every bill was found, else a text naming the missing ids.
     */
    private static String buildVouchers(String entity, String billType, Collection<?> ids) {
        StringBuilder error = new StringBuilder();
        for (Object id : ids) {
            DynamicObject[] found = BusinessDataServiceHelper.load(entity, "id",
                    new QFilter[] {new QFilter("id", "=", id)});
            if (found == null || found.length == 0) {
                error.append(billType).append(' ').append(id).append(": the bill does not exist. ");
                continue;
            }
            DynamicObject bill = found[0];
            DynamicObject voucher = new DynamicObject(EntityMetadataCache.getDataEntityType("gl_voucher"));
            voucher.set("org", bill.get("org"));
            voucher.set("billstatus", "A");
            voucher.set("sourcebilltype", billType);
            SaveServiceHelper.save(new DynamicObject[] {voucher});

            DynamicObject tracker = new DynamicObject(EntityMetadataCache.getDataEntityType("ai_daptracker"));
            tracker.set("sourcebillid", bill.getPkValue());
            tracker.set("billtype", billType);
            tracker.set("voucherid", voucher.getPkValue());
            tracker.set("booktype", bill.get("booktype"));
            tracker.set("createdate", new Date());
            SaveServiceHelper.save(new DynamicObject[] {tracker});
        }
        return error.toString().trim();
    }

    /**
     * The ap_invoice bills linked as sources of the payables, with the payables' ids; an empty
     * map when there are none.
     */
    private static Map<String, Object> buildViewInvoiceParams(List<?> finApBillIds) {
        Long[] ids = new Long[finApBillIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = Long.valueOf(String.valueOf(finApBillIds.get(i)));
        }
        Map<String, Object> params = new HashMap<>();
        HashSet<Long> invoices = BFTrackerServiceHelper.findSourceBills("ap_finapbill", ids).get("ap_invoice");
        if (invoices == null || invoices.isEmpty()) {
            return params;
        }
        params.put("invoiceIds", new ArrayList<>(new TreeSet<>(invoices)));
        params.put("finapbillIds", new ArrayList<>(finApBillIds));
        return params;
    }
}
