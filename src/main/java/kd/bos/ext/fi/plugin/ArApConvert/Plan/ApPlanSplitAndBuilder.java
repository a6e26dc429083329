/*
 * Rebuilds a payable bill's plan entries from the rows a split service returns, one plan row per
 * returned row. Both methods follow the same steps. They run an ApPlanSplitService, build a map
 * from detail field names to plan field names, and empty "planentity". They then fill new rows
 * with the mapped dimension values, amounts, due date, rate, header settlement type and split
 * dimension id. splitAndBuild also writes each detail row's split dimension id into "detailentry",
 * while splitAndBuildByPushAndSave returns that map for the caller to apply.
 */
package kd.bos.ext.fi.plugin.ArApConvert.Plan;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * 应付单按计划单据分录进行拆分并产生计划付款条件
 */
public class ApPlanSplitAndBuilder {

	/**
	 * 按计划单据分录进行拆分并产生计划付款条件<br>
	 * 置以下字段值:
	 * <li>计划付款条件分拆维度拆分字段赋值
	 * <li>付款计划金额(税) = 明细金额(价税合计)
	 * <li>本位币计划付款金额(税) = 明细金额本位币(价税合计)
	 * </p>
	 * <b>注意</b>:不包含是否单据已有计划付款条件判断
	 * 
	 * @param finBill
	 *            保存时的单据内存对象
	 */
	public static void splitAndBuild(DynamicObject finBill, DynamicObject matchScheme) {
		// 调用单据转换拆分计划单据服务, 拆分计划单据, 并返回拆分结果
		ApPlanSplitService splitService = new ApPlanSplitService(finBill, matchScheme);
		// The split runs first because every plan row below comes from one returned row; an empty
		// result leaves the bill with no plan entries once the clear below runs.
		List<PlanRowData> planRowDatas = splitService.execute();
		// 记录明细字段与计划分录字段对应
		Map<String, String> dimensionMappings = new HashMap<>(8);
		// 如果按核心单据分拆 内置字段映射
		if (PlanSplitServiceHelper.isSplitByCoreBill()) {
			// Keys are detail-side field names and values are plan-side names; only the core bill
			// number and id are carried when splitting by core bill.
			dimensionMappings.put("corebillno", "plancorebillno");
			dimensionMappings.put("corebillid", "plancorebillid");
		}
		// putAll runs after the built-in pair, so a scheme mapping with the same detail key
		// replaces the core bill target field.
		if (matchScheme != null) {
			// 如果有选择分摊维度 增加分摊维度字段映射
			dimensionMappings.putAll(PlanSplitSchemeServiceHelper.getDimensionMapByScheme(matchScheme));
		}
		// 取结算方式
		DynamicObject settlementType = finBill.getDynamicObject("settlementtype");
		// 取计划分录，并清除原有数据
		DynamicObjectCollection planEntries = finBill.getDynamicObjectCollection("planentity");
		// Clearing first makes this a full rebuild, so calling it twice leaves one set of rows
		// rather than two.
		planEntries.clear();
		DynamicObjectType planEntryType = planEntries.getDynamicObjectType();

		for (int i = 0; i < planRowDatas.size(); i++) {
			PlanRowData planRowData = planRowDatas.get(i);
			DetailGroupData groupData = planRowData.getGroupData();
			Map<String, Object> dimensionMap = groupData.getDimensionMap();
			DynamicObject planEntry = new DynamicObject(planEntryType);
			// seq is 1-based and follows the split result order, so three returned rows get seq 1,
			// 2 and 3.
			planEntry.set("seq", i + 1);
			for (Map.Entry<String, String> dimensionMapping : dimensionMappings.entrySet()) {
				// 明细分录字段名
				String detailKey = dimensionMapping.getKey();
				// 计划分录字段名
				String planKey = dimensionMapping.getValue();
				// 取明细分录中字段数据
				Object dimensionValue = dimensionMap.get(detailKey);
				// A detail field missing from the group's dimension map yields null here, and that
				// null is stored in the plan field.
				planEntry.set(planKey, dimensionValue);
			}
			// One tax-inclusive total seeds the planned, unlocked and unsettled amounts, so a new
			// row starts with nothing locked or settled; a group total of 1000 puts 1000 into all
			// three.
			BigDecimal priceTaxTotal = groupData.getPriceTaxTotal();
			// 付款计划金额(含税)
			planEntry.set("planpricetax", priceTaxTotal);
			// 未锁定金额(源币)
			planEntry.set("unplanlockamt", priceTaxTotal);
			// 未结算金额(源币)
			planEntry.set("unplansettleamt", priceTaxTotal);

			BigDecimal priceTaxTotalLocal = groupData.getPriceTaxTotalLocal();
			// 付款计划金额(本币)
			planEntry.set("planpricetaxloc", priceTaxTotalLocal);
			// 计划未结算金额(本位币)
			planEntry.set("unplansettlelocamt", priceTaxTotalLocal);
			// 计划收款日期/计划付款日期
			planEntry.set("planduedate", planRowData.getDueDate());
			// 结算方式
			planEntry.set("plansettletype", settlementType);
			// 冻结标识
			planEntry.set("e_freezestate", "unfreeze");
			//付款比例
			planEntry.set("p_payrate",planRowData.getRate());
			//分摊维度
			planEntry.set("p_splitdimensionid", groupData.getSplitDimensionId());

			// 添加计划分录
			planEntries.add(planEntry);
		}
		// 转换为明细分录索引与分拆维度ID关联Map
		Map<Integer, Integer> detailEntryToSplitDimensionId = PlanRowData.convertDetailSplitDimension(planRowDatas);
		// 明细分拆维度ID写入明细分录中
		DynamicObjectCollection detailEntries = finBill.getDynamicObjectCollection("detailentry");
		// Detail rows are matched by position, so row i receives the id mapped to index i, and an
		// index absent from the map gets null.
		int detailEntrySize = detailEntries.size();
		for (int i = 0; i < detailEntrySize; i++) {
			DynamicObject detailEntry = detailEntries.get(i);
			detailEntry.set("e_splitdimensionid", detailEntryToSplitDimensionId.get(i));
		}
	}
	/**
	 * Builds the same plan rows as splitAndBuild, but splits over the given detail entries and
	 * leaves detail rows untouched. The returned map of detail index to split dimension id must be
	 * written back by the caller.
	 */
	public static Map<Integer, Integer> splitAndBuildByPushAndSave(DynamicObject finBill, List<DynamicObject> detailEntries,DynamicObject matchScheme) {
		// 调用单据转换拆分计划单据服务, 拆分计划单据, 并返回拆分结果
		ApPlanSplitService planSplitService = new ApPlanSplitService(finBill, detailEntries, matchScheme);
		List<PlanRowData> planRowDatas = planSplitService.execute();
		// 记录明细字段与计划分录字段对应
		Map<String, String> dimensionMappings = new HashMap<>(8);
		// 如果按核心单据分拆 内置字段映射
		if (PlanSplitServiceHelper.isSplitByCoreBill()) {
			dimensionMappings.put("corebillno", "plancorebillno");
			dimensionMappings.put("corebillid", "plancorebillid");
		}
		if (matchScheme != null) {
			// 如果有选择分摊维度 增加分摊维度字段映射
			dimensionMappings.putAll(PlanSplitSchemeServiceHelper.getDimensionMapByScheme(matchScheme));
		}
		// 取结算方式
		DynamicObject settlementType = finBill.getDynamicObject("settlementtype");
		// 取计划分录，并清除原有数据
		DynamicObjectCollection planEntries = finBill.getDynamicObjectCollection("planentity");
		// Existing plan rows are dropped on this path too, so it replaces rather than appends.
		planEntries.clear();
		DynamicObjectType planEntryType = planEntries.getDynamicObjectType();

		for (int i = 0; i < planRowDatas.size(); i++) {
			PlanRowData planRowData = planRowDatas.get(i);
			DetailGroupData groupData = planRowData.getGroupData();
			Map<String, Object> dimensionMap = groupData.getDimensionMap();
			DynamicObject planEntry = new DynamicObject(planEntryType);
			planEntry.set("seq", i + 1);
			for (Map.Entry<String, String> dimensionMapping : dimensionMappings.entrySet()) {
				// 明细分录字段名
				String detailKey = dimensionMapping.getKey();
				// 计划分录字段名
				String planKey = dimensionMapping.getValue();
				// 取明细分录中字段数据
				Object dimensionValue = dimensionMap.get(detailKey);
				planEntry.set(planKey, dimensionValue);
			}
			BigDecimal priceTaxTotal = groupData.getPriceTaxTotal();
			// 付款计划金额(含税)
			planEntry.set("planpricetax", priceTaxTotal);
			// 未锁定金额(源币)
			planEntry.set("unplanlockamt", priceTaxTotal);
			// 未结算金额(源币)
			planEntry.set("unplansettleamt", priceTaxTotal);

			BigDecimal priceTaxTotalLocal = groupData.getPriceTaxTotalLocal();
			// 付款计划金额(本币)
			planEntry.set("planpricetaxloc", priceTaxTotalLocal);
			// 计划未结算金额(本位币)
			planEntry.set("unplansettlelocamt", priceTaxTotalLocal);
			// 计划收款日期/计划付款日期
			planEntry.set("planduedate", planRowData.getDueDate());
			// 结算方式
			planEntry.set("plansettletype", settlementType);
			// 冻结标识
			planEntry.set("e_freezestate", "unfreeze");
			//付款比例
			planEntry.set("p_payrate",planRowData.getRate());
			//分摊维度
			planEntry.set("p_splitdimensionid", groupData.getSplitDimensionId());

			// 添加计划分录
			planEntries.add(planEntry);
		}
		// The map is returned, not applied: nothing here sets e_splitdimensionid on any detail
		// row.
		return PlanRowData.convertDetailSplitDimension(planRowDatas);
	}
}
