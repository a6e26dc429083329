/*
 * PlanSplitService fills one instance per group of detail rows that share the same dimension
 * values. Each add records the row's 0-based index and adds its price-tax totals in bill and local
 * currency to running sums that start at zero.
 */
package kd.bos.ext.fi.plugin.ArApConvert.Plan;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The detail rows that share one set of split dimension values.
 */
public class DetailGroupData {

    private final Map<String, Object> dimensionMap;

    /**
     * The group's 1-based position in first-seen order, as PlanSplitService assigns it.
     */
    private final Integer splitDimensionId;

    /**
     * Indexes in add order; PlanRowData.convertDetailSplitDimension maps each one back to
     * splitDimensionId.
     */
    private final List<Integer> detailIndexes = new ArrayList<>(8);

    private BigDecimal priceTaxTotal = BigDecimal.ZERO;

    private BigDecimal priceTaxTotalLocal = BigDecimal.ZERO;

    DetailGroupData(Map<String, Object> dimensionMap, Integer splitDimensionId) {
        this.dimensionMap = dimensionMap;
        this.splitDimensionId = splitDimensionId;
    }

    /**
     * Both amounts must be non-null, because BigDecimal.add throws on null.
     */
    void add(int detailIndex, BigDecimal amount, BigDecimal localAmount) {
        detailIndexes.add(detailIndex);
        priceTaxTotal = priceTaxTotal.add(amount);
        priceTaxTotalLocal = priceTaxTotalLocal.add(localAmount);
    }

    List<Integer> getDetailIndexes() {
        return detailIndexes;
    }

    public Map<String, Object> getDimensionMap() {
        return dimensionMap;
    }

    public BigDecimal getPriceTaxTotal() {
        return priceTaxTotal;
    }

    public BigDecimal getPriceTaxTotalLocal() {
        return priceTaxTotalLocal;
    }

    public Integer getSplitDimensionId() {
        return splitDimensionId;
    }

}
