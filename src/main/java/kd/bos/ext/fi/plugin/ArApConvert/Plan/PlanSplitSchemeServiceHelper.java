package kd.bos.ext.fi.plugin.ArApConvert.Plan;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Reads the split dimensions of a plan split scheme.
 */
public class PlanSplitSchemeServiceHelper {

    /**
     * Detail field to plan field, from the scheme's entry rows in row order.
     */
    public static Map<String, String> getDimensionMapByScheme(DynamicObject scheme) {
        Map<String, String> dimensionMap = new LinkedHashMap<>(8);
        for (DynamicObject row : scheme.getDynamicObjectCollection("entry")) {
            dimensionMap.put(row.getString("detailfield"), row.getString("planfield"));
        }
        return dimensionMap;
    }

}
