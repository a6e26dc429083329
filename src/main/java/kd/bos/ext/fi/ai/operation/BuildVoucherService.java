/*
 * Runs a voucher-generation operation over a batch of bill ids and reports progress through a
 * distributed cache. excute stores the ids in billIds and reads GenerateProcessKey before
 * delegating to the inherited excute. executeOperate trims billIds and builds a JSON parameter
 * string in parseParams. It then passes the ids to dispatchGenVoucher, which calls the remote
 * "fi/ai" BuildVoucherService once per bill type or event class. Progress 100 and the serialized
 * OperationResult are written under GenerateProcessKey at the end of executeOperate and again when
 * excute finishes. bigBatchGenVoucher runs the same dispatch in batches of 10,000 under one merge
 * code, then locks the resulting vouchers and asks for them to be merged.
 */
package kd.bos.ext.fi.ai.operation;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.operate.OperationContext;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.ext.fi.ai.DapVoucherUtil;
import kd.bos.ext.fi.ai.dap.cache.CacheHelper;
import kd.bos.ext.fi.ai.dap.cache.CacheModule;
import kd.bos.ext.fi.ai.dap.cache.DistributeCache;
import kd.bos.ext.fi.ai.v2.fah.ExtDataQueryHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.DapEntityOperateService;
import kd.bos.service.operation.validate.DataMutexResult;
import kd.bos.service.operation.validate.MutexValidator;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ai.util.MergeUtilExt;

public class BuildVoucherService extends DapEntityOperateService {

	private static final Log log = LogFactory.getLog(BuildVoucherService.class);
	/**
	 * Ids of the current run as Longs, set in excute. executeOperate removes validation failures
	 * and no-voucher bills from it, so afterwards it holds only the ids sent for generation.
	 */
	private Set<Long> billIds;

	/**
	 * Cache key for progress data. It stays empty unless the option variable "GenerateProcessKey"
	 * is present; parseParams can also reassign it.
	 */
	private String GenerateProcessKey = "";

	@Override
	public OperationResult excute(Object[] ids) throws Exception {
		// Each id goes through toString, so numeric and string primary keys both become Long; a
		// non-numeric id makes Long.valueOf throw NumberFormatException.
		Set<Long> billIds = new HashSet<>(16);
		for (Object id : ids) {
			billIds.add(Long.valueOf(id.toString()));
		}
		this.billIds = billIds;
		long superStart = System.currentTimeMillis();
		// Read before super.excute so the log line and every cache write during the run use the
		// same key.
		setGenerateProKey();
		log.info("--DAP--GenerateProcessKey:" + GenerateProcessKey + ";ids.size:" + ids.length);
		OperationResult sr = super.excute(ids);
		log.info("super.excute+生成凭证合计耗时：" + (System.currentTimeMillis() - superStart));
		// Reads any existing JSON map under the key and keeps its other entries. It then forces
		// currProgress to 100 and stores the final result, replacing the one written in
		// executeOperate.
		DistributeCache distributeCache = CacheHelper.getDistributeCache(CacheModule.GenerateVoucherTaskProcess);
		String cacheData = distributeCache.get(GenerateProcessKey);
		Map<String, Object> cacheDataMap = new HashMap<>(8);
		if (null != cacheData) {
			cacheDataMap = SerializationUtils.fromJsonString(cacheData, Map.class);
		}
		cacheDataMap.put("currProgress", 100);
		DataEntitySerializerOption option = new DataEntitySerializerOption();
		// Complex properties are included so nested parts of the result are serialized as well.
		option.setIncludeComplexProperty(true);
		cacheDataMap.put("OperationResult", DataEntitySerializer.serializerToString(sr, option));
		distributeCache.put(GenerateProcessKey, SerializationUtils.toJsonString(cacheDataMap));

		return sr;
	}

	@Override
	protected DynamicObject[] callOperation(DynamicObject[] objs) {
		DynamicObject[] sd = super.callOperation(objs);
		// 如果校验失败，super地方会将校验失败单据排除，重新组织单据信息。
		List<Object> succids = getOperationResult().getSuccessPkIds();
		// Keeps only the objects whose primary key is in the success list, dropping those the
		// inherited call rejected.
		DynamicObject[] rel = Stream.of(sd).filter(d -> succids.contains(d.getPkValue())).toArray(DynamicObject[]::new);
		// Removes the kept objects' pks from the list returned by getSuccessPkIds.
		succids.removeAll(Stream.of(rel).map(DataEntityBase::getPkValue).collect(Collectors.toList()));
		// Picks the property that holds the bill number. Basedata uses its number property if one
		// is configured, ai_event uses "number", and other bills use their bill-no property. In
		// any other case it stays null and the number becomes "".
		IDataEntityProperty billNoProp = null;
		if (subEntityType instanceof BasedataEntityType) {
			BasedataEntityType bdType = (BasedataEntityType) subEntityType;
			if (StringUtils.isNotBlank(bdType.getNumberProperty())) {
				billNoProp = subEntityType.findProperty(bdType.getNumberProperty());
			}
		} else if (subEntityType instanceof BillEntityType) {
			if ("ai_event".equals(subEntityType.getName())) {
				billNoProp = subEntityType.findProperty("number");
			} else {
				billNoProp = subEntityType.findProperty(((BillEntityType) subEntityType).getBillNo());
			}
		}
		List<OperateErrorInfo> errors = getOperationResult().getAllErrorInfo();
		// Built from sd rather than rel, so errors on objects filtered out above can still find
		// their object.
		Map<Object, DynamicObject> dataMap = new HashMap<>(sd.length);
		for (DynamicObject dd : sd) {
			dataMap.put(dd.getPkValue(), dd);
		}
		for (OperateErrorInfo error : errors) {
			DynamicObject errorObj = dataMap.get(error.getPkValue());
			if (errorObj != null) {
				String billNo = billNoProp == null ? "" : (String) billNoProp.getValue(errorObj);
				// Only a null number uses the short message. An empty number still goes to the
				// numbered format: for number "B001" and message "x", the numbered template
				// receives "B001" and "x".
				if (billNo == null) {
					error.setMessage(String.format(
							ResManager.loadKDString("生成凭证失败：%s", "VoucherStateValidator_4", "bos-ext-fi", new Object[] {}),
							error.getMessage()));
				} else {
					error.setMessage(String.format(ResManager.loadKDString("编号%1$s生成凭证失败：%2$s",
							"VoucherStateValidator_5", "bos-ext-fi", new Object[] {}), billNo, error.getMessage()));
				}
			}
		}
		return rel;
	}

	@SuppressWarnings("unchecked")
	protected void executeOperate(DynamicObject[] objs) {
		OperationResult sr = getOperationResult();
		// 如果校验失败，super地方会将校验失败单据排除，重新组织单据信息。
		if (sr.getAllErrorOrValidateInfo().size() > 0) {
			billIds.removeAll(sr.getValidateResult().getErrorPkIds());
		}
		// 过滤掉设定不生成凭证的单据
		DBRoute route = DBRoute.of(billEntityType.getDBRouteKey());
		String tableName = billEntityType.getAlias();
		List<Object> idList = new ArrayList<>(16);
		for (Object object : billIds) {
			idList.add(object);
		}
		// Queries the bill's own table, found through its alias and DB route, for ids marked not
		// to generate vouchers.
		List<Long> inDapn = DapVoucherUtil.getNogenVch(route, idList, tableName);
		// Only the counts are compared. With 3 ids and 3 no-voucher ids, a warning is added and
		// the method returns before any generation or cache write.
		if (billIds.size() == inDapn.size()) {
			OperateErrorInfo error = new OperateErrorInfo();
			error.setMessage("选中的单据已经设置不生成凭证，操作失败。");
			error.setErrorLevel(ErrorLevel.Warning.name());
			sr.getAllErrorInfo().add(error);
			sr.setSuccess(false);
			return;
		}
		billIds.removeAll(inDapn);
		// Built from the operation metadata "parameter" plus option variables; this call can also
		// update GenerateProcessKey.
		String paramStr = this.parseParams(this.operateMetaMap.get("parameter"), operationKey);
		log.info("--DAP--parseParams--GenerateProcessKey:" + GenerateProcessKey);
		Date start = new Date();
		Calendar date = Calendar.getInstance();
		date.setTime(start);
		// 起始时间回退一秒
		date.set(Calendar.SECOND, date.get(Calendar.SECOND) - 1);
		long startTime = System.currentTimeMillis();
		String error = this.dispatchGenVoucher(billIds, paramStr);
		log.info("生成凭证总耗时：" + (System.currentTimeMillis() - startTime));
		// buildResult receives the remaining ids, the combined error text, the adjusted start time
		// and whether "preBuild" was set.
		OperationResult buildResult = DapOperationResultHelper.buildResult(billIds.toArray(new Long[0]), error, sr,
				date.getTime(), getOption().containsVariable("preBuild"));
		// Same cache update as in excute, using the result built from this generation run.
		DistributeCache distributeCache = CacheHelper.getDistributeCache(CacheModule.GenerateVoucherTaskProcess);
		String cacheData = distributeCache.get(GenerateProcessKey);
		Map<String, Object> cacheDataMap = new HashMap<>(8);
		if (null != cacheData) {
			cacheDataMap = SerializationUtils.fromJsonString(cacheData, Map.class);
		}
		cacheDataMap.put("currProgress", 100);
		DataEntitySerializerOption option = new DataEntitySerializerOption();
		option.setIncludeComplexProperty(true);
		cacheDataMap.put("OperationResult", DataEntitySerializer.serializerToString(buildResult, option));
		distributeCache.put(GenerateProcessKey, SerializationUtils.toJsonString(cacheDataMap));
	}
	
	/**
	 * Groups event ids by their eventclass, then makes one remote call per class. Ids not found in
	 * ai_event are left out, and non-blank errors are concatenated without a separator.
	 */
	private String splitEventBuildVoucher(Set<Long> billIds, String paramStr) {
		Map<Long, Set<Long>> map = new HashMap<>();
		DynamicObjectCollection events = QueryServiceHelper.query("ai_event", "id,eventclass", new QFilter("id", "in", billIds).toArray());
		for (DynamicObject event : events) {
			Set<Long> ids = map.computeIfAbsent(event.getLong("eventclass"), eventClass -> new HashSet<>());
			ids.add(event.getLong("id"));
		}
		StringBuilder sb = new StringBuilder();
		for (Entry<Long, Set<Long>> entry : map.entrySet()) {
			String error = eventBuildVoucher(paramStr, entry);
			if(StringUtils.isNotBlank(error)) {
				sb.append(error);
			}
		}
		return sb.toString();
	}

	private String eventBuildVoucher(String paramStr, Entry<Long, Set<Long>> entry) {
		// Remote arguments are, in order: the entity type id, the id set, the parameter JSON and
		// the event class id.
		return (String) DispatchServiceHelper.invokeBizService("fi", "ai", "BuildVoucherService", "eventBuildVoucher",
				new Object[] { getOperationContext().getEntityTypeId(), entry.getValue(),
						paramStr, entry.getKey() });
	}

	@SuppressWarnings("unchecked")
	private String parseParams(Object params, String opr) {
		Map<Object, Object> param = null;
		// Round-trips params through JSON to get a separate mutable Map; a null params value
		// starts from an empty map.
		if (params != null) {
			String paramStr = SerializationUtils.toJsonString(params);
			if (paramStr != null) {
				param = SerializationUtils.fromJsonString(paramStr, Map.class);
			} else {
				param = new HashMap<Object, Object>();
			}
		} else {
			param = new HashMap<Object, Object>();
		}
		// With a multidap option, the flag goes into the nested "parameter" JSON string when one
		// exists, which is then re-serialized. Otherwise it goes on the top level.
		if (getOption().containsVariable("multidap")) {
			String parameter = (String) param.get("parameter");
			if (parameter != null) {
				Map<Object, Object> multidapParam = SerializationUtils.fromJsonString(parameter, Map.class);
				multidapParam.put("multidap", Boolean.valueOf(getOption().getVariableValue("multidap")));
				param.put("parameter", SerializationUtils.toJsonString(multidapParam));
			} else {
				param.put("multidap", Boolean.valueOf(getOption().getVariableValue("multidap")));
			}
		} else {
			// Without the option, the multidap flag is copied from the metadata's nested parameter
			// JSON onto the top level.
			Object metaParameter = operateMetaMap.get("parameter");
			if (metaParameter != null) {
				Object nestedParameter = ((Map<?, ?>) metaParameter).get("parameter");
				if (nestedParameter != null) {
					Map<Object, Object> nestedParamMap = SerializationUtils.fromJsonString(nestedParameter.toString(), Map.class);
					param.put("multidap", ((Boolean) nestedParamMap.get("multidap")).booleanValue());
				}
				
			}
		}

		if (getOption().containsVariable("tempId")) {
			param.put("tempInfo", getOption().getVariableValue("tempId"));
		}
		if (getOption().containsVariable("ignoretemplateunique")) {
			param.put("ignoretemplateunique", getOption().getVariableValue("ignoretemplateunique"));
		}

		if (getOption().containsVariable("mergeCode")) {
			String mergeCode = getOption().getVariableValue("mergeCode");
			if (StringUtils.isNotEmpty(mergeCode)) {
				// mergeCode carries a JSON map whose entries are copied into param, overwriting
				// any keys that are already present.
				Map<String, String> mergeCodeMap = SerializationUtils.fromJsonString(mergeCode, Map.class);
				param.putAll(mergeCodeMap);
			}
		}

		if (getOption().containsVariable("GenerateProcessKey")) {
			String generateProcessKey = getOption().getVariableValue("GenerateProcessKey");
			// Also updates the field, so later cache writes use the key given in the options.
			GenerateProcessKey = generateProcessKey;
			param.put("GenerateProcessKey", generateProcessKey);
		}

		if (getOption().containsVariable("gl_intellexecschema")) {
			param.put("buildType", "B");
		}
		// When both variables are present, "C" wins because it is written last.
		if (getOption().containsVariable("ai_buildvchwizard")) {
			param.put("buildType", "C");
		}
		if (getOption().containsVariable("BuildVoucherType")) {
			// Always "1" whatever the option value is.
			param.put("BuildVoucherType", "1");
		}
		if (getOption().containsVariable("isBizGenerateVoucher")) {
			param.put("isBizGenerateVoucher", getOption().getVariableValue("isBizGenerateVoucher"));
		}
		//获取操作选项里的中间表传参，增加对批量中间表生成凭证传参
		if (getOption().containsVariable("buildBizvoucherFromMidle")) {
			param.put("buildBizvoucherFromMidle", getOption().getVariableValue("buildBizvoucherFromMidle"));
		}
		//获取操作选项里的操作时是否需要锁定
		if (getOption().containsVariable("isopenmutexlock")) {
			param.put("isopenmutexlock", getOption().getVariableValue("isopenmutexlock"));
		}
		if (getOption().containsVariable("openalltemplate")) {
			param.put("openalltemplate", getOption().getVariableValue("openalltemplate"));
		}
		log.info("--DAP--start--ignorebillstatus1:" + getOption().containsVariable("ignorebillstatus"));
		if (getOption().containsVariable("ignorebillstatus")) {
			param.put("ignorebillstatus", getOption().getVariableValue("ignorebillstatus"));
			log.info("--DAP--start--ignorebillstatus2:" + getOption().getVariableValue("ignorebillstatus"));
		}
		if (getOption().containsVariable("preBuild")) {
			param.put("preBuild", "preBuild");
		}
		// operationKey is always added; opr is added only when it is non-null.
		param.put("operationKey", this.operationKey);
		if (opr != null) {
			param.put("opr", opr);
		}
		return SerializationUtils.toJsonString(param);
	}

	/**
	 * 分发生成凭证，兼容现有生成凭证逻辑，按单据类型分组分别生成凭证
	 * 
	 * @param billIds
	 */
	private String dispatchGenVoucher(Set<Long> billIds, String paramStr) {
		// Errors from each group are appended without a separator.
		StringBuilder error = new StringBuilder();
		// For ai_event the ids are regrouped by bill type. The ai_event group is split further by
		// event class, and every other type is built in one call per type.
		if ("ai_event".equals(getOperationContext().getEntityTypeId())) {
			Map<String, List<Long>> billTypeGroups = ExtDataQueryHelper.groupByBillType(billIds);
			for (Entry<String, List<Long>> billTypeGroup : billTypeGroups.entrySet()) {
				String errorMsg = null;
				if("ai_event".equals(billTypeGroup.getKey())){
					errorMsg = splitEventBuildVoucher(new HashSet<>(billTypeGroup.getValue()), paramStr);
				}else{
					errorMsg = buildVoucher(billTypeGroup.getKey(), new HashSet<>(billTypeGroup.getValue()), paramStr);
				}
				if (StringUtils.isNotBlank(errorMsg)) {
					error.append(errorMsg);
				}
			}
		} else {
			String errorMsg = buildVoucher(getOperationContext().getEntityTypeId(), billIds, paramStr);

			if (StringUtils.isNotBlank(errorMsg)) {
				error.append(errorMsg);
			}
		}
		log.info("#####dispatchGenVoucher--error:" + error);
		return error.toString();
	}
	
	private String buildVoucher(String billType, Set<Long> billIds, String paramStr) {
		String errorMsg;
		// Precedence is scheme first, then onTime equal to exactly "true", then a plain build. Any
		// other onTime value falls through to the plain build.
		if (getOption().containsVariable("scheme")) {
			String schemeStr = getOption().getVariableValue("scheme");
			errorMsg = (String) DispatchServiceHelper.invokeBizService("fi", "ai", "BuildVoucherService",
					"buildVoucher", new Object[] { billType, billIds, paramStr, schemeStr });
		} else if (getOption().containsVariable("onTime") && "true".equals(getOption().getVariableValue("onTime"))) {
			String ontimeoperatekey = null;
			if (getOption().containsVariable("ontimeoperatekey"))
				ontimeoperatekey = getOption().getVariableValue("ontimeoperatekey");
			errorMsg = (String) DispatchServiceHelper.invokeBizService("fi", "ai", "BuildVoucherService",
					"onTimeBuildVoucher", new Object[] { billType, ontimeoperatekey, billIds, paramStr });
		} else {
			errorMsg = (String) DispatchServiceHelper.invokeBizService("fi", "ai", "BuildVoucherService",
					"buildVoucher", new Object[] { billType, billIds, paramStr });

		}
		return errorMsg;
	}

	
	private String bigBatchGenVoucher(Set<Long> billIds, String paramStr) {
		Map<String, String> param = SerializationUtils.fromJsonString(paramStr, Map.class);
		// A fresh UUID merge code is shared by every batch, so mergeGLVouchers can find all
		// vouchers produced in this run.
		String mergecode = UUID.randomUUID().toString();
		param.put("mergeCode", mergecode);
		paramStr = SerializationUtils.toJsonString(param);

		OperationContext vchOperationContext = new OperationContext();
		vchOperationContext.setOperationKey("delete");
		vchOperationContext.setEntityTypeId("gl_voucher");
		try {
			int i = 0;
			int size = billIds.size();
			Set<Long> cacheSet = new HashSet<>(size);
			int batch = 10000;
			DBRoute glRoute = DBRoute.of("gl");
			boolean voucherLock = true;

			StringBuilder sbf = new StringBuilder();
			OperateOption option = OperateOption.create();

			for (Long id : billIds) {
				cacheSet.add(id);
				i++;
				// Dispatches once every 10,000 ids and once at the last id. For example, 25,000
				// ids give calls at 10,000, 20,000 and 25,000.
				if (i % batch != 0 && i != size) {
					continue;
				}

				// start and end bracket the dispatch, so getVoucherIds finds the vouchers this
				// batch created from its tracker rows.
				Date start = new Date();
				String err = this.dispatchGenVoucher(cacheSet, paramStr);

				if (StringUtils.isNotBlank(err)) {
					sbf.append(err).append(";");
				}
				Date end = new Date();
				// Tries to lock the batch's vouchers for delete. After the first failed lock,
				// voucherLock stays false, so later batches skip locking and the merge is skipped.
				if (voucherLock && cacheSet != null && cacheSet.size() > 0) {
					Set<Long> vouchers = getVoucherIds(glRoute, cacheSet, start, end);

					Map<String, DataMutexResult> dataMutexResults = MutexValidator.batchRequire("gl_voucher", "delete",
							vouchers.toArray(), vchOperationContext, option);

					if (dataMutexResults != null && !dataMutexResults.isEmpty())
						for (Object vid : vouchers) {
							if (vid == null) {
								continue;
							}
							String idStr = String.valueOf(vid);
							DataMutexResult dataMutexResult = dataMutexResults.get(idStr);
							if (dataMutexResult != null && !dataMutexResult.isSuccess()) {
								voucherLock = false;
								break;
							}
						}
				}

				// Cleared so the next batch starts empty.
				cacheSet.clear();
			}

			if (voucherLock) {
				String result = (String) DispatchServiceHelper.invokeBizService("fi", "ai", "BuildVoucherService",
						"mergeGLVouchers", new Object[] { mergecode, getOperationContext().getEntityTypeId() });
				if (StringUtils.isNotBlank(result)) {
					sbf.append(result);
				}
			}

			return sbf.toString();
		} catch (Throwable t) {
			MergeUtilExt.rollbackMergeData(billIds, getOperationContext().getEntityTypeId());
			log.error(t);
			log.error("BuildVoucherService--bigBatchGenVoucher--merge--fail");
			throw t;
		} finally {
			MutexValidator.batchRelease("gl_voucher", "delete", vchOperationContext);
			MergeUtilExt.rollbackMergeData(billIds, getOperationContext().getEntityTypeId());
			clearMergeCache(mergecode);
		}

	}

	private Set<Long> getVoucherIds(DBRoute glRoute, Set<Long> ids, Date start, Date end) {
		// Inlines the ids into an IN list and keeps tracker rows whose creation date lies
		// inclusively between start and end.
		return DB.query(glRoute, "select fvoucherid from t_ai_daptracker where fsourcebillid in("
				+ join(ids.toArray(), ",") + ") and fcreatedate>=? and fcreatedate<=?", new Object[] { start, end },
				rs -> {
					Set<Long> vids = new HashSet<>(16);
					while (rs.next()) {
						vids.add(rs.getLong("fvoucherid"));
					}
					return vids;
				});

	}

	/**
	 * Joins elements with d and adds no trailing separator; for example [1,2,3] with "," gives
	 * "1,2,3".
	 */
	private String join(Object[] array, String d) {
		StringBuilder sb = new StringBuilder();
		int i = 0, length = array.length;
		for (Object o : array) {
			i++;
			sb.append(o);
			if (i < length)
				sb.append(d);
		}
		return sb.toString();
	}

	private static void clearMergeCache(String mergeCode) {
		// 清除生成凭证中的合单参数缓存
		String key1 = MessageFormat.format("{0}.{1}", new Object[] { mergeCode, "entrymergeoption" });
		String key2 = MessageFormat.format("{0}.{1}", new Object[] { mergeCode, "notmergedvoucher" });
		String key3 = MessageFormat.format("{0}.{1}", new Object[] { mergeCode, "mergevchoperation" });
		IAppCache cache = AppCache.get("ai");
		cache.remove(key1);
		cache.remove(key2);
		cache.remove(key3);
	}

	private void setGenerateProKey() {
		// If the variable is absent, the current value is kept.
		if (getOption().containsVariable("GenerateProcessKey")) {
			GenerateProcessKey = getOption().getVariableValue("GenerateProcessKey");
		}
	}

	/**
	 * Exposes the progress key that this operation reads and writes.
	 */
	@Override
	public String getGenerateProcessKey() {
		return GenerateProcessKey;
	}

}
