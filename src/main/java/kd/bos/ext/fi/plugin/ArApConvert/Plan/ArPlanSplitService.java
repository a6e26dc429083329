/*
 * Receivable form of PlanSplitService: detail rows come from the bill's entry collection, and
 * e_corebillno and corebillid become split dimensions only when the core-bill switch is on.
 */
package kd.bos.ext.fi.plugin.ArApConvert.Plan;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Plan split of a receivable over its "entry" rows.
 */
public class ArPlanSplitService extends PlanSplitService {

    public ArPlanSplitService(DynamicObject finBill, DynamicObject scheme) {
        this(finBill, finBill.getDynamicObjectCollection("entry"), scheme);
    }

    public ArPlanSplitService(DynamicObject finBill, List<DynamicObject> details, DynamicObject scheme) {
        super(finBill, details, scheme, "e_corebillno", "corebillid");
    }

}
