/*
 * Checks how the AR and AP plan builders split a bill's detail rows into plan rows. With the
 * system property on, rows group by core bill id, and a split scheme adds its detail fields as
 * further keys, comparing referenced records by primary key. splitAndBuild replaces the plan rows
 * and writes each plan's seq into the rows' e_splitdimensionid. splitAndBuildByPushAndSave builds
 * plans only from the given rows and returns a map from their index to plan seq, leaving the rows
 * unmarked. Rates are each group's percentage of the total, rounded to two decimals.
 */
package kd.bos.ext.fi.plugin.ArApConvert.Plan;

import static kd.bos.ext.fi.example.PluginsExample.addRow;
import static kd.bos.ext.fi.example.PluginsExample.save;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

class PlanSplitAndBuilderTest {

    /**
     * Each test runs with this property set to true unless the test clears it; restore puts back
     * the earlier value.
     */
    private static final String KEY = "fi.arap.plan.splitbycorebill";
    private static final Date DUE = new Date(40000L);
    /**
     * Created once at class load and shared by every plan; plan() checks for this very instance.
     */
    private static final DynamicObject SETTLE = save("bd_settlementtype", "id", 40001L, "settlementtype", "T4-ST");
    /**
     * Value of KEY before each test, or null if it was unset.
     */
    private String saved;

    @BeforeEach
    void switchOn() {
        saved = System.getProperty(KEY);
        System.setProperty(KEY, "true");
    }

    @AfterEach
    void restore() {
        // System.setProperty rejects a null value, so an absent property is cleared instead.
        if (saved == null) {
            System.clearProperty(KEY);
        } else {
            System.setProperty(KEY, saved);
        }
    }

    /** A bill whose detail rows are (core bill id, amount, material) triples; local amount = 7 x amount. */
    private static DynamicObject bill(String entity, long id, String detail, String coreNoKey, Object... rows) {
        // Every plan row is expected to copy this bill's fixed due date and settlement type.
        DynamicObject bill = save(entity, "id", id, "duedate", DUE, "settlementtype", SETTLE);
        for (int i = 0; i < rows.length; i += 3) {
            // Amounts must be int literals; a Long here throws ClassCastException.
            long amount = (Integer) rows[i + 1];
            // The core bill number is T4- plus the id, which plan() checks on plancorebillno.
            addRow(bill, detail, coreNoKey, "T4-" + rows[i], "corebillid", rows[i], "e_material", rows[i + 2],
                    "e_pricetaxtotal", BigDecimal.valueOf(amount), "e_pricetaxtotalbase", BigDecimal.valueOf(amount * 7));
        }
        return bill;
    }

    /**
     * compareTo ignores scale, so 37.5 equals 37.50.
     */
    private static void eq(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual), expected + " vs " + actual);
    }

    /**
     * seq and p_splitdimensionid are expected to be equal. The three open amounts equal
     * planpricetax, and both local fields are 7 × amount, as the bill helper sets them.
     */
    private static void plan(DynamicObject p, int seq, long core, String amount, String rateKey, String rate) {
        assertEquals(seq, p.get("seq"));
        assertEquals(seq, p.get("p_splitdimensionid"));
        assertEquals("T4-" + core, p.get("plancorebillno"));
        assertEquals(core, p.get("plancorebillid"));
        for (String k : new String[] {"planpricetax", "unplanlockamt", "unplansettleamt"}) {
            eq(amount, p.get(k));
        }
        String local = new BigDecimal(amount).multiply(BigDecimal.valueOf(7)).toString();
        eq(local, p.get("planpricetaxloc"));
        eq(local, p.get("unplansettlelocamt"));
        eq(rate, p.get(rateKey));
        assertSame(DUE, p.get("planduedate"));
        assertSame(SETTLE, p.get("plansettletype"));
    }

    /**
     * The plan seq each detail row was marked with, in row order.
     */
    private static List<Object> ids(DynamicObject bill, String detail) {
        List<Object> ids = new ArrayList<>();
        bill.getDynamicObjectCollection(detail).forEach(d -> ids.add(d.get("e_splitdimensionid")));
        return ids;
    }

    @Test
    void arBuildsReceiptPlanPerCoreBillAndMarksEntries() {
        DynamicObject bill = bill("ar_finarbill", 40010L, "entry", "e_corebillno",
                40011L, 4, null, 40012L, 310, null, 40011L, 6, null);
        // A stale plan row; two plans afterwards show the builder replaces rows rather than adding
        // to them.
        addRow(bill, "planentity", "planpricetax", BigDecimal.ONE);
        ArPlanSplitAndBuilder.splitAndBuild(bill, null);
        DynamicObjectCollection plans = bill.getDynamicObjectCollection("planentity");
        assertEquals(2, plans.size());
        // 10/320 = 3.125 and 310/320 = 96.875: half-up
        plan(plans.get(0), 1, 40011L, "10", "p_recrate", "3.13");
        plan(plans.get(1), 2, 40012L, "310", "p_recrate", "96.88");
        // AR fills only p_recrate and sets no freeze state.
        assertNull(plans.get(0).get("p_payrate"));
        assertNull(plans.get(0).get("e_freezestate"));
        assertEquals(List.of(1, 2, 1), ids(bill, "entry"));
    }

    @Test
    void apBuildsUnfrozenPayPlanAndPushBuildsOverGivenRows() {
        DynamicObject bill = bill("ap_finapbill", 40020L, "detailentry", "corebillno",
                40021L, 4, null, 40022L, 310, null, 40021L, 6, null);
        addRow(bill, "planentity", "planpricetax", BigDecimal.ONE);
        ApPlanSplitAndBuilder.splitAndBuild(bill, null);
        DynamicObjectCollection plans = bill.getDynamicObjectCollection("planentity");
        assertEquals(2, plans.size());
        plan(plans.get(0), 1, 40021L, "10", "p_payrate", "3.13");
        plan(plans.get(1), 2, 40022L, "310", "p_payrate", "96.88");
        // AP plans get e_freezestate unfreeze and fill p_payrate instead.
        assertEquals("unfreeze", plans.get(1).get("e_freezestate"));
        assertNull(plans.get(0).get("p_recrate"));
        assertEquals(List.of(1, 2, 1), ids(bill, "detailentry"));

        // Rows 1 and 2 (40022 with 310 and 40021 with 6); row 0 is left out.
        List<DynamicObject> pushed = new ArrayList<>(bill.getDynamicObjectCollection("detailentry").subList(1, 3));
        Map<Integer, Integer> map = ApPlanSplitAndBuilder.splitAndBuildByPushAndSave(bill, pushed, null);
        // Plan order follows the pushed list, so 40022 comes first. The total is 316: 310/316 =
        // 98.101… gives 98.10, and 6/316 = 1.898… gives 1.90.
        assertEquals(Map.of(0, 1, 1, 2), map);
        assertEquals(2, plans.size());
        plan(plans.get(0), 1, 40022L, "310", "p_payrate", "98.10");
        plan(plans.get(1), 2, 40021L, "6", "p_payrate", "1.90");
        assertEquals("unfreeze", plans.get(0).get("e_freezestate"));
        // The push build does not rewrite the rows' ids, so they keep 1, 2, 1 from the first
        // build.
        assertEquals(List.of(1, 2, 1), ids(bill, "detailentry"));
    }

    @Test
    void schemeFieldsGroupReferencesByPkAndFillPlanFields() {
        DynamicObject scheme = save("t4_plansplitscheme", "id", 40030L);
        // Maps detail field e_material to plan field planmaterial, making material a second
        // grouping key.
        addRow(scheme, "entry", "detailfield", "e_material", "planfield", "planmaterial");
        DynamicObject m1 = save("bd_material", "id", 40031L, "number", "T4-M1");
        DynamicObject m2 = save("bd_material", "id", 40032L, "number", "T4-M2");
        // A separate instance with m1's id, which must group with m1.
        DynamicObject m1Copy = new DynamicObject(m1.getDataEntityType());
        m1Copy.set("id", 40031L);
        Object[] rows = {40033L, 30, m1, 40033L, 50, m2, 40033L, 20, m1Copy};

        DynamicObject ar = bill("ar_finarbill", 40034L, "entry", "e_corebillno", rows);
        // Only the first two rows, 30 with m1 and 50 with m2, for a total of 80, so the rates are
        // 37.5 and 62.5.
        List<DynamicObject> details = new ArrayList<>(ar.getDynamicObjectCollection("entry").subList(0, 2));
        assertEquals(Map.of(0, 1, 1, 2), ArPlanSplitAndBuilder.splitAndBuildByPushAndSave(ar, details, scheme));
        DynamicObjectCollection plans = ar.getDynamicObjectCollection("planentity");
        assertEquals(2, plans.size());
        plan(plans.get(0), 1, 40033L, "30", "p_recrate", "37.5");
        plan(plans.get(1), 2, 40033L, "50", "p_recrate", "62.5");
        assertSame(m1, plans.get(0).get("planmaterial"));
        assertSame(m2, plans.get(1).get("planmaterial"));
        // The push build leaves detail rows unmarked.
        assertNull(details.get(0).get("e_splitdimensionid"));

        // All three rows: m1Copy joins m1's group, which gives two plans and ids 1, 2, 1.
        DynamicObject ap = bill("ap_finapbill", 40035L, "detailentry", "corebillno", rows);
        ApPlanSplitAndBuilder.splitAndBuild(ap, scheme);
        plans = ap.getDynamicObjectCollection("planentity");
        assertEquals(2, plans.size());
        // The plan keeps m1, the first record seen in its group, not m1Copy.
        assertSame(m1, plans.get(0).get("planmaterial"));
        assertSame(m2, plans.get(1).get("planmaterial"));
        assertEquals(List.of(1, 2, 1), ids(ap, "detailentry"));
    }

    @Test
    void noDimensionFieldsGiveOnePlanRowAndZeroTotalGivesZeroRate() {
        // With the property cleared and no scheme there is no grouping key, so all rows form one
        // plan without a core bill number.
        System.clearProperty(KEY);
        DynamicObject bill = bill("ar_finarbill", 40040L, "entry", "e_corebillno", 40041L, 0, null, 40042L, 0, null);
        ArPlanSplitAndBuilder.splitAndBuild(bill, null);
        DynamicObjectCollection plans = bill.getDynamicObjectCollection("planentity");
        assertEquals(1, plans.size());
        // The total is 0, and the rate comes out as 0 rather than failing on division by zero.
        eq("0", plans.get(0).get("p_recrate"));
        eq("0", plans.get(0).get("planpricetax"));
        assertNull(plans.get(0).get("plancorebillno"));
        assertEquals(List.of(1, 1), ids(bill, "entry"));
    }
}
