/*
 * Runs a voucher-generation operation over the bill or bills selected in a list or bill view.
 * beforeInvokeOperation makes a first pass with no "tempId" option: it checks the licence and the
 * selection, then loads the matching "ai_dapconfig" record. It may open a template-selection form,
 * whose close callback re-invokes the operation with "tempId" set so those checks are skipped.
 * Both passes end by opening the "ai_genvchtip" modal and cancelling the operation itself.
 * closedCallBack reads what that modal returns, reports the outcome, refreshes the view and may
 * open the generated vouchers. The page cache carries "showVoucherView" and "cacheName" between
 * the passes and the callbacks.
 */
package kd.bos.ext.fi.ai.operate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.ai.DapBuildVoucherCommonUtil;
import kd.bos.ext.fi.ai.DapVoucherUtil;
import kd.bos.ext.fi.ai.v2.fah.ExtDataQueryHelper;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Acts both as the operation and as the close-callback receiver for the two modal forms it opens;
 * the callbacks are routed to this class by name and action id.
 */
public class BuildVoucher extends DefaultEntityOperate implements ICloseCallBack {

    /**
     * 最大批处理
     */
    private static final int max_batch = 100000;

    /**
     * 生成单据id
     */
    private Set<Long> curr_task_billids = new HashSet<Long>();

    /**
     * Static, so every instance shares it; beforeInvokeOperation sets it from the view caption and
     * getEntityName reads it for messages.
     */
    private static String entityName;

    private static Log logger = LogFactory.getLog(BuildVoucher.class);

    /**
     * Returns the fixed limit of 100000 rather than a configurable value.
     */
    protected int getBatchSize() {
        return max_batch;
    }

    /**
     * Left empty so the default success message is not shown; closedCallBack reports the outcome
     * instead.
     */
    @Override
    protected void showSuccessMessage() {

    }

    /**
     * Returns false whenever it opens a form, so the operation never continues here and all
     * results arrive through closedCallBack.
     */
    @Override
    protected boolean beforeInvokeOperation(OperationResult result) {
        // "tempId" is only present when closedCallBack re-invokes the operation after a template
        // was chosen, so the whole check block below runs once per user action.
        String tpid = this.getOption().getVariableValue("tempId", null);
        if (tpid == null) {
            // A non-null return is the message to show; null means the licence check passed.
            String license = this.checkLicense();
            if (license != null) {
                this.getView().showTipNotification(license);
                return false;
            }
            //校验所选单据
            if (!this.checkOneBill()) {
                return false;
            }
            // 单据名称
            entityName = this.getView().getFormShowParameter().getCaption();
            DynamicObject dapConfig = null;
            // For "ai_event", the selected rows may belong to several models, so they are grouped
            // by bill type first.
            if ("ai_event".equals(this.getEntityId())) {
                Set<Long> selectedBillIds = getSelectedBillIds();
                Map<String, List<Long>> billTypeGroup = ExtDataQueryHelper.groupByBillType(selectedBillIds);
                //判断是否不同模型的数据
                if (billTypeGroup.size() > 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("不支持多选不同模型下的外部数据生成凭证。", "BuildVoucher_12", "bos-ext-fi", new Object[] {}));
                    return false;
                }
                // The group map holds exactly one key here, because the size check above returned
                // for more than one.
                String billType = billTypeGroup.keySet().iterator().next();
                if ("ai_event".equals(billType)) {
                    //取对应分组
                    Long eventClass = this.getEventClass();
                    //查询自有事件的凭证模板是否做了【参与生成凭证】配置
                    dapConfig = BusinessDataServiceHelper.loadSingle("ai_dapconfig", "isselecttemp,notshowvoucher",
                            new QFilter[] {
                                    new QFilter("billentity", "=", "ai_eventclass"),
                                    new QFilter("isdap", "=", '1'),
                                    new QFilter("eventclass", "=", eventClass)
                            });
                } else {
                    //查询外部数据的凭证模板是否做了【参与生成凭证】配置
                    dapConfig = BusinessDataServiceHelper.loadSingle("ai_dapconfig", "isselecttemp,notshowvoucher",
                            new QFilter[] {
                                    new QFilter("billentity", "=", billType),
                                    new QFilter("isdap", "=", '1')
                            });
                }
            } else {
                //查询本地单据的凭证模板是否做了【参与生成凭证】配置
                dapConfig = BusinessDataServiceHelper.loadSingle("ai_dapconfig", "isselecttemp,notshowvoucher",
                        new QFilter[] {
                                new QFilter("billentity", "=", this.getEntityId()),
                                new QFilter("isdap", "=", '1')
                        });
            }
            // No record with "isdap" set means generation is not enabled for this bill type, so
            // the user is told where to enable it.
            if (dapConfig == null) {
                if (!"ai_event".equals(this.getEntityId())) {
                    this.getView().showTipNotification(getEntityName() + ":" + ResManager.loadKDString("该单据类型的【参与生成凭证】按钮未勾选，请前往凭证模板列表设置。", "BuildVoucher_10", "bos-ext-fi", new Object[] {}));
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("该外部数据类型的【参与生成凭证】按钮未勾选，请前往凭证模板列表设置。", "BuildVoucher_11", "bos-ext-fi", new Object[] {}));
                }
                return false;
            }
            // The page cache keeps "true" when vouchers should be opened afterwards;
            // closedCallBack compares against "false" later.
            boolean isselecttem = dapConfig.getBoolean("isselecttemp");
            //是否显示凭证列表：true的话不显示，false的话显示
            this.getView().getPageCache().put("showVoucherView", String.valueOf(!dapConfig.getBoolean("notshowvoucher")));

            //判断是否需要弹出选择模板
            if (isselecttem) {

                // The call passes the ids gathered by checkOneBill; a "useTemp" entry in the
                // result means the user must pick a template first.
                Map<Object, List<Object>> temp = (Map<Object, List<Object>>) DispatchServiceHelper.invokeBizService("fi", "ai", "SelectTemplteService",
                        "getNewSelectVchtemplate", new Object[] {getEntityId(), curr_task_billids, true});
                // If "useTemp" is absent, no dialog opens and the method falls through to the
                // normal generation path.
                if (temp.get("useTemp") != null) {
                    FormShowParameter formShow = new FormShowParameter();
                    formShow.setFormId("ai_selecttemplate");
                    formShow.setCustomParam("tempId", SerializationUtils.toJsonString(temp));
                    formShow.setCustomParam("sourceId", SerializationUtils.toJsonString(curr_task_billids));
                    formShow.setCustomParam("entityname", this.getEntityId());
                    formShow.setCustomParam("pageId", this.getView().getPageId());
                    formShow.setCustomParam("operationKey",this.getOperateKey());
                    formShow.getOpenStyle().setShowType(ShowType.Modal);
                    formShow.setCloseCallBack(new CloseCallBack(this.getClass().getName(), "selecttmp"));
                    this.getView().showForm(formShow);
                    return false;
                }
            }
        }

        // Ids are re-read here because on the second pass, where "tempId" is set, checkOneBill has
        // not run.
        curr_task_billids = getSelectedBillIds();

        if (!super.beforeInvokeOperation(result)) {
            return false;
        }

        // showVoucherView later reads "cacheName" from the originating view's cache to build its
        // tracker filter.
        this.getView().getPageCache().put("cacheName",this.getEntityId());

        OperateOption option = this.getOption();
        option = option == null ? OperateOption.create() : option;
        Map<String, String> optionMap = option.getVariables();

        logger.info("--DAP--BuildVoucher:" + optionMap);

        // Always returns false, so the base operation is not executed here.
        return invokeGenerateTipTask(optionMap);
    }


    /**
     * Packs the ids, options, entity id, page id and operation key into the "ai_genvchtip" modal;
     * its return data is handled under the "ai_genvchtip" branch of closedCallBack.
     */
    private boolean invokeGenerateTipTask(Map<String, String> optionMap) {

        FormShowParameter param = new FormShowParameter();
        param.setFormId("ai_genvchtip");
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.getCustomParams().put("ids", SerializationUtils.toJsonString(curr_task_billids));
        param.getCustomParams().put("option", SerializationUtils.toJsonString(optionMap));
        param.getCustomParams().put("entityid", this.getEntityId());
        param.getCustomParams().put("pageid", this.getView().getPageId());
        param.getCustomParams().put("operateKey", this.getOperateKey());
        param.setCloseCallBack(new CloseCallBack(this.getClass().getName(), "ai_genvchtip"));
        this.getView().showForm(param);

        return false;
    }

    /**
     * 获取自由事件分组
     * @return
     */
    private Long getEventClass() {
        // Defaults to 0 when the view is neither a list nor a bill view, or when no event class is
        // set.
        Long result = 0L;
        if (this.getView() instanceof IListView) {
            // Uses the first id of a HashSet, so with several selected events the one read is
            // arbitrary.
            DynamicObject event = BusinessDataServiceHelper.loadSingleFromCache(curr_task_billids.toArray()[0], "ai_event");
            if (event != null) {
                Object eventClass = event.get("eventclass");
                if (eventClass != null) {
                    result = Long.parseLong(((DynamicObject) eventClass).getPkValue().toString());
                }
            }
        } else if (this.getView() instanceof IBillView) {
            IBillView billView = (IBillView) this.getView();
            IBillModel billModel = (IBillModel) billView.getModel();
            Object eventClass = billModel.getValue("eventclass");
            if (eventClass != null) {
                result = Long.parseLong(((DynamicObject) eventClass).getPkValue().toString());
            }
        }
        return result;
    }

    /**
     * 校验所选单据是否可生成凭证
     *
     * @return
     */
    private boolean checkOneBill() {
        // An unsaved bill has a null, blank or "0" primary key, so generation is refused until it
        // is saved.
        if (this.getView() instanceof IBillView) {
            IBillModel billModel = (IBillModel) this.getView().getModel();
            String pkValue = billModel.getPKValue() == null ? "" : billModel.getPKValue().toString();
            if (StringUtils.isBlank(pkValue) || pkValue.equals("0")) {
                this.getView().showTipNotification(ResManager.loadKDString("请先保存", "BuildVoucher_0", "bos-ext-fi", new Object[] {}) + getEntityName());
                return false;
            }
        }

        // 允许多行同时生成
        curr_task_billids = getSelectedBillIds();
        // An empty selection returns false with no message shown.
        if (curr_task_billids.isEmpty()) {
            return false;
        }
        // The existence check runs only for a single non-event bill; multiple selections are not
        // checked here.
        if (curr_task_billids.size() == 1) {
            //判断单据是否存在
            if (!"ai_event".equals(this.getEntityId())) {
                boolean exists = QueryServiceHelper.exists(this.getEntityId(), curr_task_billids.toArray()[0]);
                if (!exists) {
                    throw new KDBizException(BosErrorCode.operationFailed, new Object[] {ResManager.loadKDString("数据已不存在，可能被其他人删除了", "BuildVoucher_7", "bos-ext-fi", new Object[] {})});
                }
            }
        }
        return true;
    }

    private String getEntityName() {
        return entityName == null ? "" : entityName;
    }

    /**
     * Returns null when the user holds the licence, or when the product version is "4.0" or any
     * unlisted value; only versions "1.0" to "3.0" produce a message.
     */
    private String checkLicense() {

        String msg = null;
        // 校验证书
        LicenseCheckResult result = LicenseServiceHelper.checkByAppAndBizObj("83bfebc8000017ac", "gl_voucher", Long.valueOf(RequestContext.get().getUserId()));
        if (!result.getHasLicense()) {
            //企业版才能使用
            String version = LicenseServiceHelper.getProductVersion();
            switch (version) {
                case "1.0":
                case "2.0":
                case "3.0":
                    msg = ResManager.loadKDString("没有财务会计专业分组许可，请联系管理员。", "ReciprocalSchemeListPlugin_99", "fi-gl-formplugin");
                    break;
                case "4.0":
                default:
                    break;
            }
        }
        return msg;

    }

    /**
     * Left empty because the operation is cancelled earlier and results are handled in
     * closedCallBack.
     */
    @Override
    protected void afterInvokeOperation(OperationResult opResult) {
    }

    @Override
    protected void afterOperationClose(OperationResult result) {
    }

    /**
     * Reads the list view's selected rows or the bill view's own key; any key that is not a Long
     * is skipped, so the set can be empty.
     */
    protected Set<Long> getSelectedBillIds() {
        Set<Long> billIds = new HashSet<>();
        if (this.getView() instanceof IListView) {
            IListView listView = (IListView) this.getView();
            for (ListSelectedRow row : listView.getSelectedRows()) {
                if (row.getPrimaryKeyValue() instanceof Long) {
                    Long billId = (Long) row.getPrimaryKeyValue();
                    billIds.add(billId);
                }
            }
        } else if (this.getView() instanceof IBillView) {
            IBillView billView = (IBillView) this.getView();
            IBillModel billModel = (IBillModel) billView.getModel();
            if (billModel.getPKValue() instanceof Long) {
                Long billId = (Long) billModel.getPKValue();
                billIds.add(billId);
            }
        }
        return billIds;
    }

    /**
     * Handles the two modal forms opened above, matched by their action ids "selecttmp" and
     * "ai_genvchtip".
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        String key = evt.getActionId();
        if ("selecttmp".equals(key)) {
            // Concatenating with "" turns a null return into the string "null", which the JSON
            // parser is then given.
            String returnData = evt.getReturnData() + "";
            Map<String, String> map = SerializationUtils.fromJsonString(returnData, Map.class);
            if (map != null) {
                String pageid = map.get("pageId");
                OperateOption option = OperateOption.create();
                // Setting "tempId" makes the re-invoked beforeInvokeOperation skip its first-pass
                // checks.
                option.setVariableValue("tempId",map.get("souandtemp"));
                String genKey = map.get("operationKey");

                // If the form returned no operation key, the bill's own generate-voucher operation
                // key is looked up from metadata.
                genKey = genKey == null ? getGenVoucherKey(map.get("entityname")):genKey;

                // The target view is fetched by page id from the session, because the operation
                // must run on the originating page.
                IFormView view = SessionManager.getCurrent().getView(pageid);
                view.invokeOperation(genKey, option);
            }
        } else if ("ai_genvchtip".equals(key)) {
            String data = (String) evt.getReturnData();
            if (data != null) {
                Map<String, String> map = SerializationUtils.fromJsonString(data, Map.class);
                if (map != null) {
                    String error = map.get("error");
                    String pageid = map.get("pageid");
                    String opResultStr = map.get("OperationResult");
                    String billidstr = map.get("billids");
                    IFormView view = SessionManager.getCurrent().getView(pageid);

                    if (opResultStr != null) {
                        OperationResult opResult = (OperationResult) DataEntitySerializer.deSerializerFromString(opResultStr, OrmUtils.getDataEntityType(OperationResult.class));
                        // Defaults to an empty set when no "billids" come back, so showVoucherView
                        // finds no trackers and opens nothing.
                        Set<Long> sourceId = new HashSet(8);
                        if (billidstr != null) {
                            sourceId = SerializationUtils.fromJsonString(billidstr, Set.class);
                        }
                        if (opResult.isSuccess()) {
                            view.showSuccessNotification(ResManager.loadKDString("生成凭证", "BuildVoucher_2", "bos-ext-fi", new Object[] {}) + ResManager.loadKDString("成功。", "BuildVoucher_6", "bos-ext-fi", new Object[] {}), 15000);
                            refreshData(view);
                            // Any cached value other than "false", including a missing one, leads
                            // to opening the vouchers.
                            if (!"false".equals(view.getPageCache().get("showVoucherView"))) {
                                showVoucherView(opResult, sourceId, view);
                            }
                        } else {
                            view.showOperationResult(opResult, ResManager.loadKDString("生成凭证", "BuildVoucher_2", "bos-ext-fi", new Object[] {}));
                            refreshData(view);
                        }
                    } else {
                        // Without an OperationResult, a non-blank "error" is shown as a tip and
                        // anything else counts as success.
                        if (StringUtils.isNotBlank(error)) {
                            view.showTipNotification(error);
                        } else {
                            view.showSuccessNotification(ResManager.loadKDString("生成凭证", "BuildVoucher_2", "bos-ext-fi", new Object[] {}) + ResManager.loadKDString("成功。", "BuildVoucher_6", "bos-ext-fi", new Object[] {}));
                            refreshData(view);
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the vouchers produced for the given source bills: one voucher opens as a bill, several
     * open as a filtered list.
     */
    private void showVoucherView(OperationResult opResult, Set<? extends Object> sourceId, IFormView view) {
        if (sourceId == null) return;
        //先查询最大限制条数
        String sql = "select fvalue from t_ai_sysparam where fkey = 'vchshowvoucherlistmaxsize';";
        // The limit defaults to 1000; if the parameter query returns rows, the last row's value
        // wins.
        int max_size = 1000;
        try (DataSet queryDataSet = DB.queryDataSet(BuildVoucher.class.getName(), DBRoute.of("fi"), sql)) {
            for (Row row : queryDataSet) {
                max_size = row.getInteger("fvalue");
            }
        }
        //所选单据超过限制就不跳转凭证列表了
        if (sourceId.size() > max_size) {
            return;
        }
        //先查询ai_daptracker得到voucherid
        List<QFilter> filterList = new ArrayList<>();
        filterList.add(new QFilter("sourcebillid", "in", sourceId));
        String entityid = view.getPageCache().get("cacheName");
        // For external data, the actual bill type is taken from the first group, so trackers are
        // filtered by that model.
        if ("ai_event".equals(entityid)) {
            Map<String, List<Long>> billTypeGroup = ExtDataQueryHelper.groupByBillType(sourceId.stream().map(e -> (Long) e).collect(Collectors.toList()));
            if (billTypeGroup.size() > 0) {
                entityid = billTypeGroup.keySet().iterator().next();
            }
        }
        DapVoucherUtil.addBillTypeFilter(entityid, filterList);
        DynamicObject[] daptrackers = BusinessDataServiceHelper.load("ai_daptracker", "voucherid,booktype", filterList.toArray(new QFilter[0]));
        if (daptrackers == null || daptrackers.length == 0) {
            return;
        }
        // Collecting into a set removes duplicates, since several trackers can point to one
        // voucher.
        Set<Object> pks = new HashSet<>(daptrackers.length);
        for (DynamicObject tracker : daptrackers) {
            pks.add(tracker.get("voucherid"));
        }
        //然后通过第一条数据查询对应的单据
        Long voucherID = daptrackers[0].getLong("voucherid");
        String entity = (String) DispatchServiceHelper.invokeBizService("fi", "ai", "BuildVoucherService", "getVoucherEntity", new Object[] {voucherID});
        // More than 1000 distinct vouchers are not opened at all.
        if (pks.size() > 1000) {
            return;
        }
        if (pks.size() == 1) {
            // The entry table name is built from the entity, e.g. "gl_voucher" gives
            // "t_gl_voucherentry"; a voucher with more than 10000 entries is not opened.
            BillShowParameter showParameter = new BillShowParameter();
            //先查是否大于1w条分录
            long count = DB.query(DBRoute.of("gl"), "select count(1) as c from t_" + entity + "entry where fid = ? ", new Object[] {voucherID},
                    rs -> {
                        if (rs.next()) {
                            return rs.getLong("c");
                        }
                        return 0L;
                    });
            if (count > 10000) {
                return;
            }

            showParameter.setPkId(voucherID);
            showParameter.setFormId(entity);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            long userId = Long.parseLong(RequestContext.get().getUserId());
            //再通过凭证id反查对应的组织id
            long orgId = 0;
            // If the voucher row is not found, orgId stays 0 for the permission and parameter
            // checks.
            try (DataSet ds = QueryServiceHelper.queryDataSet("buildVoucher_queryvoucher", entity, "org", new QFilter[] {
                    new QFilter("id", "=", voucherID), }, null)) {
                for (Row row : ds) orgId = row.getLong("org");
            }
            //没有修改权限时单据状态为查看
            int permission = PermissionServiceHelper.checkPermission(userId, "DIM_ORG", orgId, "83bfebc8000017ac", entity,
                    "4715a0df000000ac");
            //获取总账凭证是否开启了业财凭证  校验是否打开了总账凭证中的“启用业务凭证系统” 开启后不能修改凭证
            Boolean isbizvoucher = DapBuildVoucherCommonUtil.getEnableBizVoucherSystemParam(orgId);

            // Edit mode requires permission 1, and for "gl_voucher" also requires the
            // business-voucher system to be off; otherwise the voucher opens read-only.
            if (permission == 1 && (!isbizvoucher || !"gl_voucher".equals(entity))) {
                showParameter.setStatus(OperationStatus.EDIT);
            } else {
                showParameter.setStatus(OperationStatus.VIEW);
            }
            showParameter.setHasRight(true);

            view.showForm(showParameter);
            // The voucher page stands in for the operation's own result message, so that message
            // is turned off.
            opResult.setShowMessage(false);
        } else {
            //如果是多张的话跳转列表，列表必须支持在单据列表和列表都能显示
            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setBillFormId(entity);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setShowFilter(false);
            showParameter.setShowQuickFilter(false);
            // Each voucher id is added as a link-query key, so the list shows only those vouchers.
            for (Object pkid : pks) {
                showParameter.addLinkQueryPkId(pkid);
            }
            // Empty "org" and "booktype" parameters are passed along with the link-query keys to
            // the opened list.
            showParameter.getCustomParams().put("org", "");
            showParameter.getCustomParams().put("booktype", "");
            view.showForm(showParameter);
            opResult.setShowMessage(false);
        }
    }


    /**
     * Falls back to "generatevoucher" when no operation of that type is declared for the entity.
     */
    private static String getGenVoucherKey(String entityname) {
        List<Map<String, Object>> opts = EntityMetadataCache.getDataEntityOperate(entityname);

        String genVoucherOptName = "generatevoucher";
        for (Map<String, Object> opt : opts) {
            String optType = (String) opt.get("type");
            // The type match ignores case, and if several operations match, the last one's key is
            // returned.
            if (optType.equalsIgnoreCase("generatevoucher"))
                genVoucherOptName = (String) opt.get("key");
        }
        return genVoucherOptName;
    }

    /**
     * 刷新列表页面或者单据页面
     *
     * @param view
     *
     */
    private void refreshData(IFormView view) {
        // A list view is refreshed while keeping its selection; any other view runs its "refresh"
        // operation.
        if (view instanceof IListView) {
            IListView listView = (IListView) view;
            listView.refreshWithSelected();
        } else {
            view.invokeOperation("refresh");
        }
    }
}
