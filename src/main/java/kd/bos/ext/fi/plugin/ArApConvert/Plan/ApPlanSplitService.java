/*
 * Payable form of PlanSplitService: detail rows come from the bill's detailentry collection, and
 * corebillno and corebillid become split dimensions only when the core-bill switch is on.
 */
package kd.bos.ext.fi.plugin.ArApConvert.Plan;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Plan split of a payable over its "detailentry" rows.
 */
public class ApPlanSplitService extends PlanSplitService {

    public ApPlanSplitService(DynamicObject finBill, DynamicObject scheme) {
        this(finBill, finBill.getDynamicObjectCollection("detailentry"), scheme);
    }

    public ApPlanSplitService(DynamicObject finBill, List<DynamicObject> details, DynamicObject scheme) {
        super(finBill, details, scheme, "corebillno", "corebillid");
    }

}
