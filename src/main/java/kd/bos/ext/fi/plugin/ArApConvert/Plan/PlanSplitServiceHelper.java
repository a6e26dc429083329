package kd.bos.ext.fi.plugin.ArApConvert.Plan;

/**
 * Switches of the plan split.
 */
public class PlanSplitServiceHelper {

    /**
     * Whether plans are split by core bill: the system property fi.arap.plan.splitbycorebill set
     * to true.
     */
    public static boolean isSplitByCoreBill() {
        return Boolean.getBoolean("fi.arap.plan.splitbycorebill");
    }

}
