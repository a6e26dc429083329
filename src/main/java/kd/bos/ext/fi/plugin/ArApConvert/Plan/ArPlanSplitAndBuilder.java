/*
 * Rebuilds a receivable bill's plan entries from the rows an ArPlanSplitService returns, using the
 * same steps as the payable builder. Here the core bill number is read from the detail field
 * "e_corebillno" and the rate goes to "p_recrate". No freeze state is set, and split dimension ids
 * go back to the "entry" collection. splitAndBuild applies those ids itself, while
 * splitAndBuildByPushAndSave returns them.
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
 * 应收单按计划单据分录进行拆分并产生计划收款条件
 */
public class ArPlanSplitAndBuilder {

	/**
	 * 按计划单据分录进行拆分并产生计划收款条件<br>
	 * 置以下字段值:
	 * <li>计划收款条件分拆维度拆分字段赋值
	 * <li>收款计划金额(税) = 明细金额(价税合计)
	 * <li>本位币计划收款金额(税) = 明细金额本位币(价税合计)
	 * </p>
	 * <b>注意</b>:不包含是否单据已有计划收款条件判断
	 * 
	 * @param finBill
	 *            保存时的单据内存对象
	 */
	public static void splitAndBuild(DynamicObject finBill, DynamicObject matchScheme) {
		// 调用单据转换拆分计划单据服务, 拆分计划单据, 并返回拆分结果
		ArPlanSplitService splitService = new ArPlanSplitService(finBill, matchScheme);
		// Every plan row below comes from one returned row; an empty result leaves the bill with
		// no plan entries after the clear.
		List<PlanRowData> planRowDatas = splitService.execute();
		// 记录明细字段与计划分录字段对应
		Map<String, String> dimensionMappings = new HashMap<>(8);
		// 如果按核心单据分拆 内置字段映射
		if (PlanSplitServiceHelper.isSplitByCoreBill()) {
			// The detail-side key is "e_corebillno" while the id key stays "corebillid"; both feed
			// the same plan fields as on the payable side.
			dimensionMappings.put("e_corebillno", "plancorebillno");
			dimensionMappings.put("corebillid", "plancorebillid");
		}
		// Scheme mappings are added after the built-in pair, so a scheme entry with the same
		// detail key overrides its target field.
		if (matchScheme != null) {
			// 如果有选择分摊维度 增加分摊维度字段映射
			dimensionMappings.putAll(PlanSplitSchemeServiceHelper.getDimensionMapByScheme(matchScheme));
		}
		// 取结算方式
		DynamicObject settlementType = finBill.getDynamicObject("settlementtype");
		// 取计划分录，并清除原有数据
		DynamicObjectCollection planEntries = finBill.getDynamicObjectCollection("planentity");
		// Clearing before adding makes repeated calls replace the plan rows instead of
		// accumulating them.
		planEntries.clear();
		DynamicObjectType planEntryType = planEntries.getDynamicObjectType();

		for (int i = 0; i < planRowDatas.size(); i++) {
			PlanRowData planRowData = planRowDatas.get(i);
			DetailGroupData groupData = planRowData.getGroupData();
			Map<String, Object> dimensionMap = groupData.getDimensionMap();
			DynamicObject planEntry = new DynamicObject(planEntryType);
			// seq counts from 1 in split result order, so the second returned row gets seq 2.
			planEntry.set("seq", i + 1);
			for (Map.Entry<String, String> dimensionMapping : dimensionMappings.entrySet()) {
				// 明细分录字段名
				String detailKey = dimensionMapping.getKey();
				// 计划分录字段名
				String planKey = dimensionMapping.getValue();
				// 取明细分录中字段数据
				Object dimensionValue = dimensionMap.get(detailKey);
				// A detail field missing from the group's dimension map gives null here, and that
				// null is written to the plan field.
				planEntry.set(planKey, dimensionValue);
			}
			// 收款计划金额(含税)
			BigDecimal priceTaxTotal = groupData.getPriceTaxTotal();
			// The same total also seeds the unlocked and unreceived amounts, so a new row starts
			// fully open; a 500 group total sets all three to 500.
			planEntry.set("planpricetax", priceTaxTotal);
			//计划未锁定金额(含税)
			planEntry.set("unplanlockamt", priceTaxTotal);
			//计划未收款金额(含税)
			planEntry.set("unplansettleamt", priceTaxTotal);

			// 收款计划金额(本币)
			BigDecimal priceTaxTotalLocal = groupData.getPriceTaxTotalLocal();
			// Only planned and unreceived local amounts are set; no local unlocked amount is
			// written.
			planEntry.set("planpricetaxloc", priceTaxTotalLocal);
			//计划未收款金额(本币)
			planEntry.set("unplansettlelocamt", priceTaxTotalLocal);

			// 计划收款日期
			planEntry.set("planduedate", planRowData.getDueDate());
			// 结算方式
			planEntry.set("plansettletype", settlementType);
			// 收付比例
			planEntry.set("p_recrate", planRowData.getRate());
			//分摊维度
			planEntry.set("p_splitdimensionid", groupData.getSplitDimensionId());
			// 添加计划分录
			planEntries.add(planEntry);
		}
		// 转换为明细分录索引与分拆维度ID关联Map
		Map<Integer, Integer> detailEntryToSplitDimensionId = PlanRowData.convertDetailSplitDimension(planRowDatas);
		// 明细分拆维度ID写入明细分录中
		DynamicObjectCollection detailEntries = finBill.getDynamicObjectCollection("entry");
		// Ids are matched by position in "entry", so row i takes the id for index i, and an
		// unmapped index receives null.
		int detailEntrySize = detailEntries.size();
		for (int i = 0; i < detailEntrySize; i++) {
			DynamicObject detailEntry = detailEntries.get(i);
			detailEntry.set("e_splitdimensionid", detailEntryToSplitDimensionId.get(i));
		}
	}
	/**
	 * Builds the same plan rows as splitAndBuild from the given detail entries, but leaves detail
	 * rows unchanged and hands the index-to-dimension map back to the caller.
	 */
	public static Map<Integer, Integer> splitAndBuildByPushAndSave(DynamicObject finBill, List<DynamicObject> detailEntries,DynamicObject matchScheme) {
		// 调用单据转换拆分计划单据服务, 拆分计划单据, 并返回拆分结果
		ArPlanSplitService splitService = new ArPlanSplitService(finBill, detailEntries,matchScheme);
		List<PlanRowData> planRowDatas = splitService.execute();
		// 记录明细字段与计划分录字段对应
		Map<String, String> dimensionMappings = new HashMap<>(8);
		// 如果按核心单据分拆 内置字段映射
		if (PlanSplitServiceHelper.isSplitByCoreBill()) {
			dimensionMappings.put("e_corebillno", "plancorebillno");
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
		// This path also discards existing plan rows before rebuilding them.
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
			// 收款计划金额(含税)
			BigDecimal priceTaxTotal = groupData.getPriceTaxTotal();
			planEntry.set("planpricetax", priceTaxTotal);
			//计划未锁定金额(含税)
			planEntry.set("unplanlockamt", priceTaxTotal);
			//计划未收款金额(含税)
			planEntry.set("unplansettleamt", priceTaxTotal);

			// 收款计划金额(本币)
			BigDecimal priceTaxTotalLocal = groupData.getPriceTaxTotalLocal();
			planEntry.set("planpricetaxloc", priceTaxTotalLocal);
			//计划未收款金额(本币)
			planEntry.set("unplansettlelocamt", priceTaxTotalLocal);

			// 计划收款日期
			planEntry.set("planduedate", planRowData.getDueDate());
			// 结算方式
			planEntry.set("plansettletype", settlementType);
			// 收付比例
			planEntry.set("p_recrate", planRowData.getRate());
			//分摊维度
			planEntry.set("p_splitdimensionid", groupData.getSplitDimensionId());
			// 添加计划分录
			planEntries.add(planEntry);
		}
		// The map is returned, not applied: the caller must set e_splitdimensionid on the detail
		// rows.
		return PlanRowData.convertDetailSplitDimension(planRowDatas);
	}
}
