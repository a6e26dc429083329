package kd.bos.ext.fi.plugin.ArApConvert.Plan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Splits a bill's detail rows into plan rows: the rows are grouped by their values of the split
 * dimension fields (the core-bill fields when split by core bill, then the scheme's detail
 * fields), one plan row per group in first-seen order.
 */
public abstract class PlanSplitService {

    private final DynamicObject finBill;

    private final List<DynamicObject> details;

    private final List<String> dimensionFields = new ArrayList<>(8);

    protected PlanSplitService(DynamicObject finBill, List<DynamicObject> details, DynamicObject scheme,
            String... coreBillFields) {
        this.finBill = finBill;
        this.details = details;
        if (PlanSplitServiceHelper.isSplitByCoreBill()) {
            dimensionFields.addAll(Arrays.asList(coreBillFields));
        }
        if (scheme != null) {
            for (String detailField : PlanSplitSchemeServiceHelper.getDimensionMapByScheme(scheme).keySet()) {
                if (!dimensionFields.contains(detailField)) {
                    dimensionFields.add(detailField);
                }
            }
        }
    }

    /**
     * Rate of a plan row: the group's share of the details' total times 100, half-up to 2
     * decimals, 0 when the total is 0.
     */
    public List<PlanRowData> execute() {
        Map<List<Object>, DetailGroupData> groups = new LinkedHashMap<>(8);
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < details.size(); i++) {
            DynamicObject detail = details.get(i);
            List<Object> key = new ArrayList<>(dimensionFields.size());
            for (String field : dimensionFields) {
                Object value = detail.get(field);
                key.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            DetailGroupData group = groups.get(key);
            if (group == null) {
                Map<String, Object> dimensionMap = new LinkedHashMap<>(8);
                for (String field : dimensionFields) {
                    dimensionMap.put(field, detail.get(field));
                }
                group = new DetailGroupData(dimensionMap, groups.size() + 1);
                groups.put(key, group);
            }
            group.add(i, detail.getBigDecimal("e_pricetaxtotal"), detail.getBigDecimal("e_pricetaxtotalbase"));
            total = total.add(detail.getBigDecimal("e_pricetaxtotal"));
        }
        List<PlanRowData> planRows = new ArrayList<>(groups.size());
        for (DetailGroupData group : groups.values()) {
            BigDecimal rate = total.signum() == 0 ? BigDecimal.ZERO
                    : group.getPriceTaxTotal().multiply(BigDecimal.valueOf(100)).divide(total, 2, RoundingMode.HALF_UP);
            planRows.add(new PlanRowData(group, finBill.getDate("duedate"), rate));
        }
        return planRows;
    }

}
