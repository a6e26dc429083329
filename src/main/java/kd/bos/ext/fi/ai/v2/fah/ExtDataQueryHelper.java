package kd.bos.ext.fi.ai.v2.fah;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Queries on ai_event records, which hold both own events and external data.
 */
public class ExtDataQueryHelper {

    /**
     * Bill type of own events, whose billtype is blank.
     */
    private static final String OWN_EVENT = "ai_event";

    private ExtDataQueryHelper() {
    }

    /**
     * Groups the ids by their ai_event record's billtype ("ai_event" when blank), groups in the
     * order first seen. Ids without a record are left out.
     */
    public static Map<String, List<Long>> groupByBillType(Collection<Long> ids) {
        Map<String, List<Long>> groups = new LinkedHashMap<>();
        DynamicObjectCollection events = QueryServiceHelper.query(OWN_EVENT, "id,billtype",
                new QFilter[] {new QFilter("id", "in", new ArrayList<>(ids))});
        for (DynamicObject event : events) {
            Object billType = event.get("billtype");
            String key = StringUtils.isBlank(billType) ? OWN_EVENT : billType.toString();
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(event.getLong("id"));
        }
        return groups;
    }
}
