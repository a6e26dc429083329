package kd.bos.ext.fi.example;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.bill.BillShowParameter;
import kd.bos.coderule.ext.BeforeInitFilterConditionArgs;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.runtime.CRExpressionContext;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.ext.fi.ai.dap.cache.CacheHelper;
import kd.bos.ext.fi.ai.dap.cache.CacheModule;
import kd.bos.ext.fi.ai.operate.BuildVoucher;
import kd.bos.ext.fi.ai.operation.BuildVoucherService;
import kd.bos.ext.fi.botp.convert.PaymentBillConvertPlugin;
import kd.bos.ext.fi.func.MatchingF7;
import kd.bos.ext.fi.gl.coderule.VoucherCodeRuleEditPlugin;
import kd.bos.ext.fi.operation.TraceTXLog;
import kd.bos.ext.fi.operation.ViewApInvoice;
import kd.bos.ext.fi.plugin.ArApConvert.Plan.ApPlanSplitAndBuilder;
import kd.bos.ext.fi.plugin.ArApConvert.Plan.ArPlanSplitAndBuilder;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.kdtx.common.entity.BranchExecuteInfo;
import kd.bos.kdtx.common.entity.TxLogInfo;
import kd.bos.kdtx.sdk.api.KdtxBusinessHelper;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * The start: does the host's part for each plug-in. It puts a few records into the host's
 * stand-in, calls each plug-in as the host would, and prints what the plug-in showed or wrote.
 */
public class PluginsExample {

    /**
     * The order matters. seedOrg supplies the org that buildVoucher and paymentBillConvert take,
     * and the USD currency 1002 that paymentBillConvert reloads. matchingF7 saves supplier 1401,
     * which paymentBillConvert later loads and extends, so matchingF7 must run first.
     */
    public static void main(String[] args) throws Exception {
        DynamicObject org = seedOrg();
        codeRule();
        matchingF7();
        traceTxLog();
        viewApInvoice();
        buildVoucher(org);
        paymentBillConvert(org);
        planSplit();
    }

    /** A record of the entity with the given key/value pairs, saved into the store. */
    public static DynamicObject save(String entity, Object... keyValues) {
        // The record's type comes from the metadata cache by entity name. It is saved as a
        // one-element array, and the same in-memory object is returned so callers can add rows to
        // it.
        DynamicObject record = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        set(record, keyValues);
        SaveServiceHelper.save(new DynamicObject[] {record});
        return record;
    }

    /** Adds a row with the given key/value pairs to a collection of the record. */
    public static DynamicObject addRow(DynamicObject record, String collection, Object... keyValues) {
        DynamicObject row = record.getDynamicObjectCollection(collection).addNew();
        set(row, keyValues);
        return row;
    }

    /**
     * Keys sit at even indexes and must be Strings, with each value after its key. For ("id",
     * 1001L, "number", "CNY") the loop runs at i = 0 and 2. An odd-length array makes keyValues[i
     * + 1] throw ArrayIndexOutOfBoundsException on the last key.
     */
    private static void set(DynamicObject record, Object... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            record.set((String) keyValues[i], keyValues[i + 1]);
        }
    }

    /** The org with its base currency and rate table, and a USD rate in that table. */
    public static DynamicObject seedOrg() {
        // Currency ids 1001 and 1002 are fixed so that later steps can load them back by pk.
        DynamicObject cny = save("bd_currency", "id", 1001L, "number", "CNY", "amtprecision", 2);
        DynamicObject usd = save("bd_currency", "id", 1002L, "number", "USD", "amtprecision", 2);
        DynamicObject rateTable = save("bd_exratetable", "id", 1101L, "number", "ERT-01");
        // The rate quotes USD to CNY at 7.1 in table ERT-01. Its effective date is the epoch, so
        // by BaseDataHelper.getExchangeRateByTable it is the latest rate on or before any later
        // day.
        save("bd_exrate", "id", 1102L, "exratetable", rateTable, "cur", usd, "tocur", cny,
                "excval", new BigDecimal("7.1"), "quotetype", "0", "effectdate", new Date(0));
        // The org points at CNY as base currency and at the rate table, which lets a plug-in reach
        // the USD rate from the org alone.
        return save("bos_org", "id", 100L, "number", "ORG01", "name", "Org One", "status", "C", "enable", true,
                "basecurrency", cny, "exratetable", rateTable);
    }

    private static void codeRule() {
        // The field keys are copied into an ArrayList because Arrays.asList alone is fixed-size,
        // and the plug-in may add or remove keys.
        BeforeInitFilterConditionArgs args = new BeforeInitFilterConditionArgs(
                new ArrayList<>(Arrays.asList("billno", "billstatus", "org", "bookeddate")));
        new VoucherCodeRuleEditPlugin().beforeInitFilterCondition(args);
        // The list is printed after the handler returns, so it shows the keys as the plug-in left
        // them.
        System.out.println("1. VoucherCodeRuleEditPlugin: gl_voucher filter fields " + args.getFieldKeys());
    }

    private static void matchingF7() {
        // createorg 100 is the pk of the org saved by seedOrg, and the name matches the second
        // argument passed at the call below.
        save("bd_supplier", "id", 1401L, "number", "S-01", "name", "Acme Ltd", "createorg", 100L, "type", "1");
        save("bei_transdetail_cas", "id", 5001L);
        // The active row is a plain object carrying only id 5001, which matches the
        // bei_transdetail_cas record saved just above.
        DynamicObject activeRow = new DynamicObject(new DynamicObjectType("PlainObject"));
        activeRow.set("id", 5001L);
        Object pk = new MatchingF7().getInstance(new CRExpressionContext(activeRow)).call("ORG01", "Acme Ltd");
        System.out.println("2. MatchingF7(\"ORG01\", \"Acme Ltd\"): " + pk);
    }

    private static void traceTxLog() {
        // Logs are registered under both the bare id and the "ap_finapbill#2001" form, but the
        // uncompleted branch is registered only under the prefixed key.
        KdtxBusinessHelper.addTxLog("2001", new TxLogInfo("xid-a"));
        KdtxBusinessHelper.addTxLog("ap_finapbill#2001", new TxLogInfo("xid-b"));
        KdtxBusinessHelper.addUncompletedBranch("ap_finapbill#2001", new BranchExecuteInfo("xid-b", "branch-1"));
        ListView view = new ListView("page-trace", "ap_finapbill");
        view.registerOperate("tracetxlog", new TraceTXLog());
        view.selectRows(2001L);
        view.invokeOperation("tracetxlog");
        for (FormShowParameter shown : view.shownForms) {
            // Every shown form is cast to ReportShowParameter, so a different kind of form would
            // throw ClassCastException. Only the first filter item is read.
            FilterItemInfo xids = ((ReportShowParameter) shown).getQueryParam().getFilter().getFilterItems().get(0);
            System.out.println("3. TraceTXLog opened " + shown.getFormId() + " for " + xids.getPropName() + " "
                    + xids.getCompareType() + " " + xids.getValue());
        }
    }

    private static void viewApInvoice() {
        save("er_stdconfig", "key", "invoicecloud.invoicecloudxh", "value", "true");
        // The links form a chain: invoice 4101 links to payable 3101, which links to payment bill
        // 2101. Selecting 2101 makes the operation walk back two steps.
        BFTrackerServiceHelper.addLink("ap_finapbill", 3101L, "cas_paybill", 2101L);
        BFTrackerServiceHelper.addLink("ap_invoice", 4101L, "ap_finapbill", 3101L);
        ListView view = new ListView("page-invoice", "cas_paybill");
        view.registerOperate("viewinvoice", new ViewApInvoice());
        view.selectRows(2101L);
        view.invokeOperation("viewinvoice");
        // get(0) throws IndexOutOfBoundsException if the operation showed no form.
        FormShowParameter shown = view.shownForms.get(0);
        System.out.println("4. ViewApInvoice opened " + shown.getFormId() + " with " + shown.getCustomParams());
    }

    private static void buildVoucher(DynamicObject org) throws Exception {
        BillEntityType finApBill = new BillEntityType("ap_finapbill", "billno");
        finApBill.setAlias("t_ap_finapbill");
        finApBill.setDBRouteKey("fi");
        EntityMetadataCache.register(finApBill);
        // The table name and route match the alias and DB route key registered above. For ids 3001
        // and 3003, DapVoucherUtil.getNogenVch on this table returns only 3003, because its
        // fnogenvch is '1'.
        DB.execute(DBRoute.of("fi"), "create table t_ap_finapbill (fid bigint primary key, fnogenvch char(1))", null);
        DB.execute(DBRoute.of("fi"), "insert into t_ap_finapbill values (?, ?), (?, ?)",
                new Object[] {3001L, "0", 3003L, "1"});
        save("ap_finapbill", "id", 3001L, "billno", "AP-3001", "org", org);
        save("ap_finapbill", "id", 3003L, "billno", "AP-3003", "org", org);
        save("ai_dapconfig", "billentity", "ap_finapbill", "isdap", true, "isselecttemp", true, "notshowvoucher", false);
        // The grant applies to user 1 at org 100 on gl_voucher, with the permission item id passed
        // as given.
        PermissionServiceHelper.grant(1L, 100L, "gl_voucher", "4715a0df000000ac");

        ListView view = new ListView("page-buildvoucher", "ap_finapbill");
        view.registerOperate("generatevoucher", new BuildVoucher());
        view.selectRows(3001L, 3003L);
        view.invokeOperation("generatevoucher");
        System.out.println("5. BuildVoucher, first run: " + view.tips);

        // The JSON maps only bill 3001 to template 9001, and bill 3003 has no entry.
        FormShowParameter tipDialog = closeTemplateDialog(view, "ap_finapbill", "generatevoucher", "{\"3001\":[9001]}");
        System.out.println("5. BuildVoucher, template pass opened " + tipDialog.getFormId());
        Map<String, Object> progress = runGenerationDialog(view, tipDialog, finApBill);
        System.out.println("6. BuildVoucherService: progress " + progress.get("currProgress"));
        // The last shown form is assumed to be the voucher bill and is cast to BillShowParameter.
        BillShowParameter voucher = (BillShowParameter) view.shownForms.get(view.shownForms.size() - 1);
        System.out.println("5. BuildVoucher, result: " + view.successes + ", opened " + voucher.getFormId() + " "
                + voucher.getPkId() + " for " + voucher.getStatus());
    }

    /**
     * The host's template dialog closes with a template chosen: the host creates the callback's
     * class and hands it the dialog's return data, which re-invokes the operation with the
     * template. Gives the form shown last.
     */
    public static FormShowParameter closeTemplateDialog(FormView view, String entity, String operationKey,
            String souAndTemp) {
        FormShowParameter templateDialog = new FormShowParameter();
        // The callback names BuildVoucher's class with action key "selecttmp", so closing the
        // dialog routes its return data to a new instance of that class.
        templateDialog.setCloseCallBack(new CloseCallBack(BuildVoucher.class.getName(), "selecttmp"));
        Map<String, String> chosen = new HashMap<>();
        chosen.put("pageId", view.getPageId());
        chosen.put("souandtemp", souAndTemp);
        chosen.put("operationKey", operationKey);
        chosen.put("entityname", entity);
        view.closeForm(templateDialog, SerializationUtils.toJsonString(chosen));
        // If nothing has been shown, get(-1) throws IndexOutOfBoundsException.
        return view.shownForms.get(view.shownForms.size() - 1);
    }

    /**
     * The host's generation dialog: runs the generation operation with a GenerateProcessKey, reads
     * its progress and result from the cache and closes with them. Gives what it read.
     */
    public static Map<String, Object> runGenerationDialog(FormView view, FormShowParameter tipDialog,
            MainEntityType entityType) throws Exception {
        // A fresh random key keeps this run's cache entry apart from entries written by other
        // runs.
        String processKey = UUID.randomUUID().toString();
        OperateOption option = OperateOption.create();
        Map<String, String> variables = SerializationUtils.fromJsonString((String) tipDialog.getCustomParam("option"), Map.class);
        variables.forEach(option::setVariableValue);
        // This is set after the tip dialog's variables are copied, so it overrides any
        // GenerateProcessKey among them.
        option.setVariableValue("GenerateProcessKey", processKey);
        BuildVoucherService service = new BuildVoucherService();
        service.setEntityType(entityType);
        service.setOperationKey((String) tipDialog.getCustomParam("operateKey"));
        service.setOption(option);
        // The ids arrive as a JSON list, and their element type is whatever the JSON parser
        // produces.
        List<Object> ids = SerializationUtils.fromJsonString((String) tipDialog.getCustomParam("ids"), List.class);
        service.excute(ids.toArray());
        // The cache is read through CacheHelper with the same module the service writes to.
        // DistributeCache keys entries by the module's name, so both sides see the same entry
        // under processKey.
        Map<String, Object> progress = SerializationUtils.fromJsonString(
                CacheHelper.getDistributeCache(CacheModule.GenerateVoucherTaskProcess).get(processKey), Map.class);
        Map<String, String> result = new HashMap<>();
        result.put("pageid", view.getPageId());
        result.put("OperationResult", (String) progress.get("OperationResult"));
        // billids is passed back as the dialog's original JSON text, not as the parsed list.
        result.put("billids", (String) tipDialog.getCustomParam("ids"));
        view.closeForm(tipDialog, SerializationUtils.toJsonString(result));
        return progress;
    }

    private static void paymentBillConvert(DynamicObject org) {
        // This loads the USD record saved by seedOrg.
        DynamicObject usd = BusinessDataServiceHelper.loadSingleFromCache(1002L, "bd_currency");
        DynamicObject country = save("bd_country", "id", 1301L, "name", "China");
        DynamicObject bank = save("bd_bebank", "id", 1201L, "name", "Example Bank", "country", country,
                "union_number", "102100000001");
        DynamicObject address = save("bd_address", "id", 1501L, "default", true, "detailaddress", "1 Main St",
                "addemail", "ap@acme.example");
        DynamicObject supplier = BusinessDataServiceHelper.loadSingleFromCache(1401L, "bd_supplier");
        // The single bank row is flagged default. If the payee bank number matches no row,
        // findBankRow in CasPayeeOrPayerHelper falls back to it.
        addRow(supplier, "entry_bank", "bankaccount", "6222001", "bank", bank, "accountname", "Acme Ltd",
                "isdefault_bank", true, "commissionbearer", "2");
        // The address row points supplieraddress at address 1501. For a supplier payee,
        // findAddress tries that field first.
        addRow(supplier, "entry_address", "supplieraddress", address);
        // A second supplier with payhold set gives the query step one held payable to handle
        // alongside a normal one.
        DynamicObject holdSupplier = save("bd_supplier", "id", 1402L, "name", "Hold Co", "payhold", true);
        DynamicObject finOrgBank = save("bd_finorginfo", "id", 1801L, "name", "Payer Bank", "country", country);
        DynamicObject account = save("bd_accountbanks", "id", 1701L, "company", org, "isdefaultpay", true,
                "acctstatus", "normal", "bank", finOrgBank, "openorg", org, "isopenbank", true);
        // The org's default payment account lists USD among its currencies, which is the pay
        // bill's currency.
        addRow(account, "currency", "fbasedataid", usd);
        // Settlement type "1" is the COLLECT code of SettleMentTypeEnum.
        DynamicObject settleType = save("bd_settlementtype", "id", 1601L, "settlementtype", "1");
        DynamicObject fundFlowItem = save("bd_fundflowitem", "id", 1951L, "number", "FF-01");
        DynamicObject paymentType = save("cas_paymentbilltype", "id", 1901L, "fundflowitem", fundFlowItem);
        DynamicObject project = save("bd_project", "id", 1961L, "number", "PRJ-01");
        DynamicObject payable = save("ap_finapbill", "id", 3201L, "asstacttype", "bd_supplier", "asstact", supplier);
        addRow(payable, "detailentry", "id", 3211L, "project", project, "e_contract", "CT-01");
        DynamicObject heldPayable = save("ap_finapbill", "id", 3202L, "asstacttype", "bd_supplier", "asstact", holdSupplier);
        addRow(heldPayable, "detailentry", "id", 3212L);
        // App parameter ap_003 is set to 2 for org 100, under the app id given.
        SystemParamServiceHelper.setAppParameter("+HKZHSKFXOX", 100L, "ap_003", 2);

        PaymentBillConvertPlugin plugin = new PaymentBillConvertPlugin();
        plugin.setSrcMainType(EntityMetadataCache.getDataEntityType("ap_finapbill"));
        plugin.setTgtMainType(EntityMetadataCache.getDataEntityType("cas_paybill"));
        List<QFilter> filters = new ArrayList<>();
        // The filter covers both payables: 3201 with a normal supplier and 3202 with the held one.
        filters.add(new QFilter("id", "in", new HashSet<>(Arrays.asList(3201L, 3202L))));
        plugin.afterBuildQueryParemeter(new AfterBuildQueryParemeterEventArgs(filters));
        // The first filter's value is printed after the handler runs, so any change the plug-in
        // made to the id set shows.
        System.out.println("7. PaymentBillConvertPlugin.afterBuildQueryParemeter: payables " + filters.get(0).getValue());

        // The pay bill is built in memory and never saved. The plug-in sees it only through the
        // event's entity set.
        DynamicObject payBill = new DynamicObject(EntityMetadataCache.getDataEntityType("cas_paybill"));
        set(payBill, "org", org, "payeetype", "bd_supplier", "payee", 1401L, "payeename", "Acme Ltd",
                "currency", usd, "settletype", settleType, "paymenttype", paymentType, "sourcebilltype", "ap_finapbill");
        // The entry row links back to payable 3201, with 100 payable and 5 discount.
        addRow(payBill, "entry", "e_sourcebillid", 3201L, "e_payableamt", new BigDecimal("100"),
                "e_discountamt", new BigDecimal("5"));
        ExtendedDataEntitySet targets = new ExtendedDataEntitySet();
        targets.add("cas_paybill", payBill);
        plugin.afterConvert(new AfterConvertEventArgs(targets));
        DynamicObject row = payBill.getDynamicObjectCollection("entry").get(0);
        System.out.println("8. PaymentBillConvertPlugin.afterConvert: payee bank " + payBill.get("payeebanknum")
                + " at " + payBill.get("payeebankname") + ", base currency " + payBill.get("basecurrency.number")
                + ", rate " + payBill.get("exchangerate") + ", channel " + payBill.get("paymentchannel")
                + ", paid " + payBill.get("actpayamt") + " (local " + payBill.get("localamt") + "), fee payer "
                + payBill.get("feepayer") + ", person pay " + payBill.get("ispersonpay") + ", row contract "
                + row.get("contractnumber") + ", fund flow " + row.get("e_fundflowitem.number"));
    }

    private static void planSplit() {
        // The system property is set before either builder runs.
        System.setProperty("fi.arap.plan.splitbycorebill", "true");
        // Settlement type "0" is the MONEY (cash) code of SettleMentTypeEnum.
        DynamicObject settleType = save("bd_settlementtype", "id", 1602L, "settlementtype", "0");
        DynamicObject arBill = save("ar_finarbill", "id", 6001L, "duedate", new Date(), "settlementtype", settleType);
        DynamicObject apBill = save("ap_finapbill", "id", 6002L, "duedate", new Date(), "settlementtype", settleType);
        // SO-1 appears twice, so two rows share one core bill.
        String[] coreBills = {"SO-1", "SO-2", "SO-1"};
        int[] amounts = {100, 50, 150};
        for (int i = 0; i < coreBills.length; i++) {
            // The cast binds to i before % is applied, so corebillid is 1, 2, 1 for i = 0, 1, 2,
            // and each core bill number keeps one id. Base amounts are seven times the amount:
            // 700, 350 and 1050. Rows for SO-1 sum to 250 (base 1750) and SO-2 to 50 (base 350).
            addRow(arBill, "entry", "e_corebillno", coreBills[i], "corebillid", (long) i % 2 + 1,
                    "e_pricetaxtotal", BigDecimal.valueOf(amounts[i]), "e_pricetaxtotalbase", BigDecimal.valueOf(amounts[i] * 7L));
            addRow(apBill, "detailentry", "corebillno", coreBills[i], "corebillid", (long) i % 2 + 1,
                    "e_pricetaxtotal", BigDecimal.valueOf(amounts[i]), "e_pricetaxtotalbase", BigDecimal.valueOf(amounts[i] * 7L));
        }
        // The second argument is passed as null to both builders.
        ArPlanSplitAndBuilder.splitAndBuild(arBill, null);
        ApPlanSplitAndBuilder.splitAndBuild(apBill, null);
        for (DynamicObject plan : arBill.getDynamicObjectCollection("planentity")) {
            System.out.println("9. ArPlanSplitAndBuilder: plan " + plan.get("plancorebillno") + " amount "
                    + plan.get("planpricetax") + " rate " + plan.get("p_recrate"));
        }
        for (DynamicObject plan : apBill.getDynamicObjectCollection("planentity")) {
            System.out.println("10. ApPlanSplitAndBuilder: plan " + plan.get("plancorebillno") + " amount "
                    + plan.get("planpricetax") + " rate " + plan.get("p_payrate") + " " + plan.get("e_freezestate"));
        }
        // A copy of the detail rows is passed as the pushed rows, so the builder gets a separate
        // list holding the same rows.
        List<DynamicObject> pushed = new ArrayList<>(apBill.getDynamicObjectCollection("detailentry"));
        System.out.println("10. ApPlanSplitAndBuilder.splitAndBuildByPushAndSave: detail to split dimension "
                + ApPlanSplitAndBuilder.splitAndBuildByPushAndSave(apBill, pushed, null));
    }

}
