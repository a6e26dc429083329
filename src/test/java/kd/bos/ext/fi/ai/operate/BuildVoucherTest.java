/*
 * Drives the BuildVoucher operation plugin through list and bill views for a test bill entity.
 * setUp registers the entity and its GenerateVoucher operation and creates its table. It grants
 * voucher rights to orgs 20001 and 20002, enables the business voucher system for 20002, and saves
 * bills 20011-20016, which every test shares. The helpers attach the plugin to a view and select
 * rows, then close the template dialog with a template choice and run the generation dialog, in
 * that order. The assertions read what the views record: tips, successes, shown forms, operation
 * results and refresh counts.
 */
package kd.bos.ext.fi.ai.operate;

import static kd.bos.ext.fi.example.PluginsExample.closeTemplateDialog;
import static kd.bos.ext.fi.example.PluginsExample.runGenerationDialog;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

class BuildVoucherTest {

    /**
     * setUp registers OP under the GenerateVoucher type, so BuildVoucher handles this operation on
     * the test bill.
     */
    static final String BILL = "tst_bv20001_bill";
    static final String OP = "tst_bv20001_gen";
    static BillEntityType type = new BillEntityType(BILL, "billno");

    @BeforeAll
    static void setUp() {
        type.setAlias("t_tst_bv20001");
        type.setDBRouteKey("fi");
        EntityMetadataCache.register(type);
        EntityMetadataCache.registerOperate(BILL, OP, "GenerateVoucher");
        // Backing table for the bill alias, with the fnogenvch column next to the id.
        DB.execute(DBRoute.of("fi"), "create table t_tst_bv20001 (fid bigint primary key, fnogenvch char(1))", null);
        long user = Long.parseLong(RequestContext.get().getUserId());
        // Only orgs 20001 and 20002 get the voucher right, so bills of org 20003 run without it.
        PermissionServiceHelper.grant(user, 20001L, "gl_voucher", "4715a0df000000ac");
        PermissionServiceHelper.grant(user, 20002L, "gl_voucher", "4715a0df000000ac");
        // Only org 20002 turns on the business voucher system. Together with the grants above,
        // this separates the EDIT and VIEW cases below.
        SystemParamServiceHelper.setAppParameter("83bfebc8000017ac", 20002L, "enablebizvouchersystem", true);
        // Each pair is a bill id and its org id. Bill 20098, used for the failure case, is never
        // saved.
        long[][] bills = {{20011, 20001}, {20012, 20001}, {20013, 20002}, {20014, 20003}, {20015, 20001},
            {20016, 20001}};
        for (long[] b : bills) {
            DynamicObject bill = new DynamicObject(type);
            bill.set("id", b[0]);
            bill.set("billno", "BV-" + b[0]);
            bill.set("org", b[1]);
            SaveServiceHelper.save(new DynamicObject[] {bill});
        }
    }

    /**
     * Registers a fresh BuildVoucher for OP on the given view and returns that same view.
     */
    static <V extends FormView> V view(V view) {
        view.registerOperate(OP, new BuildVoucher());
        return view;
    }

    static ListView list(String page, Object... ids) {
        ListView view = view(new ListView("tst-bv20001-" + page, BILL));
        view.selectRows(ids);
        return view;
    }

    /** The template dialog closes with a template chosen; gives the last form shown then. */
    static FormShowParameter pickTemplate(FormView view, String opKey) {
        // The close data chooses template 20900 for bill 20011 as a JSON string, and the dialog's
        // option carries that string unchanged as tempId.
        return closeTemplateDialog(view, BILL, opKey, "{\"20011\":[20900]}");
    }

    /** The generation dialog runs the service, then closes with what it read from the cache. */
    static void generate(FormView view) throws Exception {
        // pickTemplate returns the ai_genvchtip dialog, which runGenerationDialog then runs and
        // closes. Template choice therefore always comes before generation.
        runGenerationDialog(view, pickTemplate(view, OP), type);
    }

    /**
     * Returns the voucher id from the first tracker whose source bill matches. Indexing [0] throws
     * ArrayIndexOutOfBoundsException when no tracker exists.
     */
    static Object voucherOf(long bill) {
        return BusinessDataServiceHelper.load("ai_daptracker", "voucherid",
                new QFilter[] {new QFilter("sourcebillid", "=", bill)})[0].get("voucherid");
    }

    @Test
    void firstRunStopsAtLicence() {
        // Invoking OP directly on bill 20011 ends with only the licence tip and opens no form.
        ListView view = list("p1", 20011L);
        view.invokeOperation(OP);
        assertEquals(List.of("没有财务会计专业分组许可，请联系管理员。"), view.tips);
        assertTrue(view.shownForms.isEmpty());
    }

    @Test
    void generatedVoucherOpensForEditOnlyWithRightAndNoBizVoucherSystem() throws Exception {
        // Bill 20012 (org 20001: right granted, business voucher system off) opens for edit. Bill
        // 20013 (org 20002: system on) and bill 20014 (org 20003: no right) open read-only.
        Object[][] cases = {{20012L, OperationStatus.EDIT}, {20013L, OperationStatus.VIEW},
            {20014L, OperationStatus.VIEW}};
        for (Object[] c : cases) {
            ListView view = list("p2-" + c[0], c[0]);
            generate(view);
            assertEquals(List.of("生成凭证成功。"), view.successes);
            assertEquals(1, view.refreshCount);
            // Index 0 is the generation dialog, so the voucher is the second form shown.
            BillShowParameter voucher = (BillShowParameter) view.shownForms.get(1);
            assertEquals("gl_voucher", voucher.getFormId());
            assertEquals(voucherOf((Long) c[0]), voucher.getPkId());
            assertEquals(c[1], voucher.getStatus(), "bill " + c[0]);
        }
        // Two bills give two vouchers, which open as a list linked to both voucher ids rather than
        // as one bill form.
        ListView two = list("p2-two", 20015L, 20016L);
        generate(two);
        ListShowParameter vouchers = (ListShowParameter) two.shownForms.get(1);
        assertEquals(2, vouchers.getLinkQueryPkIds().size());
        assertTrue(vouchers.getLinkQueryPkIds().contains(voucherOf(20016L)));
    }

    @Test
    void templatePassOpensGenerationDialog() {
        // The non-numeric row key "x" is left out of the ids the dialog receives.
        ListView view = list("p3", 20011L, "x");
        // Even with a null operation key on the template close, OP is invoked exactly once.
        FormShowParameter tip = pickTemplate(view, null);
        assertEquals(List.of(OP), view.invokedOperations);
        assertEquals("ai_genvchtip", tip.getFormId());
        assertEquals(List.of(20011L), SerializationUtils.fromJsonString((String) tip.getCustomParam("ids"), List.class));
        assertEquals("{\"20011\":[20900]}", SerializationUtils.fromJsonString(
                (String) tip.getCustomParam("option"), Map.class).get("tempId"));
        assertEquals(BILL, tip.getCustomParam("entityid"));
        assertEquals(view.getPageId(), tip.getCustomParam("pageid"));
        assertEquals(OP, tip.getCustomParam("operateKey"));
        // The dialog closes back into BuildVoucher under the ai_genvchtip action id.
        assertEquals(BuildVoucher.class.getName(), tip.getCloseCallBack().getClassName());
        assertEquals("ai_genvchtip", tip.getCloseCallBack().getActionId());
    }

    @Test
    void failedGenerationShowsResultAndRefreshes() throws Exception {
        // Bill 20098 was never saved, so generation fails. The list still refreshes once, but no
        // voucher form or success tip appears.
        ListView view = list("p4", 20098L);
        generate(view);
        assertEquals(1, view.operationResults.size());
        assertFalse(view.operationResults.get(0).isSuccess());
        assertEquals(1, view.refreshCount);
        assertTrue(view.successes.isEmpty());
        assertEquals(1, view.shownForms.size());
    }

    @Test
    void dialogWithoutResultGivesErrorTipOrSuccess() {
        ListView list = list("p5", 20011L);
        Map<String, String> data = new HashMap<>();
        data.put("pageid", list.getPageId());
        // The close data carries an error but no result, so the error text becomes the tip and the
        // list is not refreshed.
        data.put("error", "tst-bv20001 failed");
        list.closeForm(pickTemplate(list, OP), SerializationUtils.toJsonString(data));
        assertEquals(List.of("tst-bv20001 failed"), list.tips);
        assertTrue(list.successes.isEmpty());
        assertEquals(0, list.refreshCount);

        // On a bill view, the ids come from the model's pk and are serialized as a JSON array.
        BillView bill = view(new BillView("tst-bv20001-p5b", BILL));
        bill.getModel().setPKValue(20011L);
        FormShowParameter tip = pickTemplate(bill, OP);
        assertEquals("[20011]", tip.getCustomParam("ids"));
        // Closing with only the page id counts as success: one success tip and one refresh.
        bill.closeForm(tip, "{\"pageid\":\"tst-bv20001-p5b\"}");
        assertEquals(List.of("生成凭证成功。"), bill.successes);
        assertEquals(1, bill.refreshCount);
    }
}
