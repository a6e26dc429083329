package kd.bos.ext.fi.plugin.ArApConvert.Plan;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One plan row of a split: its detail group, due date and rate.
 */
public class PlanRowData {

    private final DetailGroupData groupData;

    private final Date dueDate;

    private final BigDecimal rate;

    PlanRowData(DetailGroupData groupData, Date dueDate, BigDecimal rate) {
        this.groupData = groupData;
        this.dueDate = dueDate;
        this.rate = rate;
    }

    public DetailGroupData getGroupData() {
        return groupData;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public BigDecimal getRate() {
        return rate;
    }

    /**
     * Each detail row's 0-based index to the split dimension id of its group.
     */
    public static Map<Integer, Integer> convertDetailSplitDimension(List<PlanRowData> planRowDatas) {
        Map<Integer, Integer> detailToSplitDimensionId = new HashMap<>(16);
        for (PlanRowData planRowData : planRowDatas) {
            DetailGroupData groupData = planRowData.getGroupData();
            for (Integer detailIndex : groupData.getDetailIndexes()) {
                detailToSplitDimensionId.put(detailIndex, groupData.getSplitDimensionId());
            }
        }
        return detailToSplitDimensionId;
    }

}
