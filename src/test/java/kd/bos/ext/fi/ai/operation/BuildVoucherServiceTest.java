/*
 * Calls BuildVoucherService.excute directly, on a test bill type and on an ai_event type. The
 * tests check its results, the tracker rows it writes and what it dispatches. setUp flags two
 * bills through fnogenvch, saves bills 20101-20105 of org 20100, and replaces the
 * onTimeBuildVoucher dispatch with a stub that records its arguments in onTimeCalls. run sets the
 * operation key, metadata and option variables before each call; when a GenerateProcessKey is
 * given, cached reads the result back from the distributed cache. The cases cover skipped flagged
 * bills, failures, the parameters sent for on-time builds, and how events split between trackers
 * and dispatch.
 */
package kd.bos.ext.fi.ai.operation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.fi.ai.dap.cache.CacheHelper;
import kd.bos.ext.fi.ai.dap.cache.CacheModule;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class BuildVoucherServiceTest {

    static final String BILL = "tst_bv20000_bill";
    static final String EXT = "tst_bv20000_ext";
    /**
     * Holds the argument arrays of each onTimeBuildVoucher dispatch, filled by the stub from
     * setUp. Tests that count or index calls clear it first.
     */
    static final List<Object[]> onTimeCalls = new ArrayList<>();
    /**
     * Both types are built during static initialisation, so their tables exist before setUp
     * inserts rows. The event type uses the ai_event name on its own table.
     */
    static BillEntityType bill = type(BILL, "t_tst_bv20000");
    static BillEntityType event = type("ai_event", "t_tst_bv20002");

    /**
     * Creates each test type's backing table, with an fnogenvch column next to the id.
     */
    static BillEntityType type(String name, String table) {
        BillEntityType t = new BillEntityType(name, "number");
        t.setAlias(table);
        t.setDBRouteKey("fi");
        DB.execute(DBRoute.of("fi"), "create table " + table + " (fid bigint primary key, fnogenvch char(1))", null);
        return t;
    }

    /**
     * Saves a new object of the named entity from alternating field names and values. An odd
     * argument count throws ArrayIndexOutOfBoundsException at the last name.
     */
    static DynamicObject save(String entity, Object... kv) {
        DynamicObject o = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {o});
        return o;
    }

    @BeforeAll
    static void setUp() {
        // Bills 20102 and 20103 get fnogenvch '1', which the tests expect to exclude them, and
        // 20101 gets '0'. This insert gives 20104 and 20105 no row.
        DB.execute(DBRoute.of("fi"), "insert into t_tst_bv20000 values (20101, '0'), (20102, '1'), (20103, '1')", null);
        for (long id = 20101; id <= 20105; id++) {
            DynamicObject b = new DynamicObject(bill);
            b.set("id", id);
            b.set("org", 20100L);
            SaveServiceHelper.save(new DynamicObject[] {b});
        }
        // The stub records each call's arguments and returns an empty string, so no real on-time
        // build runs.
        DispatchServiceHelper.register("fi", "ai", "BuildVoucherService", "onTimeBuildVoucher", args -> {
            onTimeCalls.add(args);
            return "";
        });
    }

    /**
     * vars holds option name-value pairs. With GenerateProcessKey set, the tests read the outcome
     * through cached under that key.
     */
    static OperationResult run(BillEntityType type, Map<String, Object> meta, Object[] ids, String... vars)
            throws Exception {
        OperateOption option = OperateOption.create();
        for (int i = 0; i < vars.length; i += 2) {
            option.setVariableValue(vars[i], vars[i + 1]);
        }
        BuildVoucherService service = new BuildVoucherService();
        service.setEntityType(type);
        service.setOperationKey("tst_bv20000_op");
        service.setOption(option);
        service.setOperateMetaMap(meta);
        return service.excute(ids);
    }

    static DynamicObject[] trackers(long bill) {
        return BusinessDataServiceHelper.load("ai_daptracker", "billtype",
                new QFilter[] {new QFilter("sourcebillid", "=", bill)});
    }

    /** The progress the generation dialog reads: complete, with the run's result. */
    static OperationResult cached(String key) {
        // Parses the cache entry under the process key as JSON. currProgress must be 100, and
        // OperationResult holds the serialized result.
        Map<String, Object> cache = SerializationUtils.fromJsonString(
                CacheHelper.getDistributeCache(CacheModule.GenerateVoucherTaskProcess).get(key), Map.class);
        assertEquals(100L, ((Number) cache.get("currProgress")).longValue());
        return (OperationResult) DataEntitySerializer.deSerializerFromString((String) cache.get("OperationResult"),
                OrmUtils.getDataEntityType(OperationResult.class));
    }

    static Map<String, Object> onTimeParam(int call) {
        // Element 3 of a dispatch call is the JSON parameter map sent to the service.
        return SerializationUtils.fromJsonString((String) onTimeCalls.get(call)[3], Map.class);
    }

    @Test
    void excuteCachesResultOfBillsNotFlagged() throws Exception {
        // Flagged bill 20102 already has a tracker. The run must neither succeed for it nor add a
        // second tracker.
        save("ai_daptracker", "id", 20150L, "sourcebillid", 20102L, "billtype", BILL, "createdate", new Date(0));
        run(bill, new HashMap<>(), new Object[] {20101L, 20102L}, "GenerateProcessKey", "tst-bv20000-k1");
        OperationResult result = cached("tst-bv20000-k1");
        assertTrue(result.isSuccess());
        // Only the unflagged bill 20101 succeeds and gets its own tracker.
        assertEquals(List.of(20101L), result.getSuccessPkIds());
        assertEquals(1, trackers(20101L).length);
        assertEquals(1, trackers(20102L).length);
    }

    @Test
    void allFlaggedWarnsAndFails() throws Exception {
        // Both bills are flagged, so nothing is built: the result is a Warning-level error with no
        // success ids, and 20103 gets no tracker.
        run(bill, new HashMap<>(), new Object[] {20102L, 20103L}, "GenerateProcessKey", "tst-bv20000-k2");
        OperationResult result = cached("tst-bv20000-k2");
        assertFalse(result.isSuccess());
        OperateErrorInfo error = result.getAllErrorInfo().get(0);
        assertEquals("选中的单据已经设置不生成凭证，操作失败。", error.getMessage());
        assertEquals("Warning", error.getErrorLevel());
        assertTrue(result.getSuccessPkIds().isEmpty());
        assertEquals(0, trackers(20103L).length);
    }

    @Test
    void serviceErrorFailsResult() throws Exception {
        // Bill 20199 has a tracker but no saved bill, so the error names it while 20104 still
        // succeeds. No process key is given, so the result comes from the return value.
        save("ai_daptracker", "id", 20151L, "sourcebillid", 20199L, "billtype", BILL, "createdate", new Date(0));
        OperationResult result = run(bill, new HashMap<>(), new Object[] {20104L, 20199L});
        assertFalse(result.isSuccess());
        assertTrue(result.getAllErrorInfo().get(0).getMessage().contains("20199"));
        assertEquals(List.of(20104L), result.getSuccessPkIds());
    }

    @Test
    void paramsSentToService() throws Exception {
        onTimeCalls.clear();
        // ontimeoperatekey becomes argument 1 and the ids become argument 2 as a set. mergeCode
        // keys pass into the parameter map, but its operationKey does not replace the service's
        // own key.
        run(bill, new HashMap<>(), new Object[] {20105L}, "onTime", "true", "ontimeoperatekey", "tst_ok",
                "tempId", "{\"a\":[1]}", "GenerateProcessKey", "tst-bv20000-k4", "gl_intellexecschema", "1",
                "ai_buildvchwizard", "1", "multidap", "true",
                "mergeCode", "{\"operationKey\":\"tst_evil\",\"tst_mc\":\"m\"}");
        Object[] args = onTimeCalls.get(0);
        assertEquals(BILL, args[0]);
        assertEquals("tst_ok", args[1]);
        assertEquals(Set.of(20105L), args[2]);
        Map<String, Object> param = onTimeParam(0);
        assertEquals("{\"a\":[1]}", param.get("tempInfo"));
        assertEquals("tst-bv20000-k4", param.get("GenerateProcessKey"));
        assertEquals("tst_bv20000_op", param.get("operationKey"));
        assertEquals("m", param.get("tst_mc"));
        // With both gl_intellexecschema and ai_buildvchwizard set to "1", the build type is C.
        assertEquals("C", param.get("buildType"));
        assertEquals(true, param.get("multidap"));

        Map<String, Object> meta = new HashMap<>();
        // Operation metadata whose parameter JSON enables multidap.
        meta.put("parameter", Map.of("parameter", "{\"multidap\":true}"));
        // gl_intellexecschema alone gives build type B. The explicit multidap "false" overrides
        // the metadata: the top-level multidap is absent and the nested parameter JSON holds
        // false.
        run(bill, meta, new Object[] {20105L}, "onTime", "true", "gl_intellexecschema", "1", "multidap", "false");
        // With no option variables, multidap true comes from the metadata and no build type is
        // sent.
        run(bill, meta, new Object[] {20105L}, "onTime", "true");
        param = onTimeParam(1);
        assertEquals("B", param.get("buildType"));
        assertNull(param.get("multidap"));
        assertEquals(false, SerializationUtils.fromJsonString((String) param.get("parameter"), Map.class)
                .get("multidap"));
        assertEquals(true, onTimeParam(2).get("multidap"));
        assertNull(onTimeParam(2).get("buildType"));
    }

    @Test
    void eventsGroupedAndExternalDataByBillType() throws Exception {
        DynamicObject c1 = save("ai_eventclass", "id", 20291L);
        DynamicObject c2 = save("ai_eventclass", "id", 20292L);
        // Each row is an id, event class and bill type. Events 20201-20203 have a class, and the
        // empty bill type of 20202 is treated like none; 20204 and 20205 carry only the external
        // bill type.
        Object[][] events = {{20201L, c1, null}, {20202L, c1, ""}, {20203L, c2, null}, {20204L, null, EXT},
            {20205L, null, EXT}};
        for (Object[] e : events) {
            DynamicObject o = new DynamicObject(event);
            o.set("id", e[0]);
            o.set("eventclass", e[1]);
            o.set("billtype", e[2]);
            SaveServiceHelper.save(new DynamicObject[] {o});
        }
        onTimeCalls.clear();
        OperationResult result = run(event, new HashMap<>(),
                new Object[] {20201L, 20202L, 20203L, 20204L, 20205L}, "onTime", "true");
        assertTrue(result.isSuccess());
        // The external-type events go out in one dispatch call for EXT. Each classed event instead
        // gets one tracker with bill type ai_event.
        assertEquals(1, onTimeCalls.size());
        assertEquals(EXT, onTimeCalls.get(0)[0]);
        assertEquals(Set.of(20204L, 20205L), onTimeCalls.get(0)[2]);
        for (long id = 20201; id <= 20203; id++) {
            DynamicObject[] t = trackers(id);
            assertEquals(1, t.length);
            assertEquals("ai_event", t[0].get("billtype"));
        }
        // Dispatched events get no tracker.
        assertEquals(0, trackers(20204L).length);
    }
}
