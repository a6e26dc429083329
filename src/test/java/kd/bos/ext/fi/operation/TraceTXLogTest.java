/*
 * Runs the TraceTXLog operation on list and bill views and checks which report pages it opens.
 * Logs and uncompleted branches are registered through KdtxBusinessHelper either under the bare
 * primary key or under the entity number joined to it with #, and both are expected to be found.
 * reports flattens each shown form into its form id, show type and the property, compare type and
 * value of each filter item, to match query and narrowed. The registered logs persist across
 * tests.
 */
package kd.bos.ext.fi.operation;

import static kd.bos.kdtx.sdk.api.KdtxBusinessHelper.addTxLog;
import static kd.bos.kdtx.sdk.api.KdtxBusinessHelper.addUncompletedBranch;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.entity.report.FilterItemInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.kdtx.common.entity.BranchExecuteInfo;
import kd.bos.kdtx.common.entity.TxLogInfo;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.report.ReportShowParameter;
import org.junit.jupiter.api.Test;

class TraceTXLogTest {

    static final String E = "ap_finapbill";

    /**
     * The view is returned so tests can read its tips and shownForms.
     */
    static FormView run(FormView view) {
        view.registerOperate("tracetxlog", new TraceTXLog());
        view.invokeOperation("tracetxlog");
        return view;
    }

    /**
     * pks become the selected rows; none, one or several drive the tip cases.
     */
    static FormView list(String page, Object... pks) {
        ListView view = new ListView(page, E);
        view.selectRows(pks);
        return run(view);
    }

    /**
     * Casts every shown form to ReportShowParameter, so any other kind of form fails the test with
     * a ClassCastException.
     */
    static List<Object> reports(FormView view) {
        List<Object> all = new ArrayList<>();
        for (FormShowParameter p : view.shownForms) {
            List<Object> r = new ArrayList<>(Arrays.asList(p.getFormId(), p.getOpenStyle().getShowType()));
            for (FilterItemInfo i : ((ReportShowParameter) p).getQueryParam().getFilter().getFilterItems()) {
                r.addAll(Arrays.asList(i.getPropName(), i.getCompareType(), i.getValue()));
            }
            all.add(r);
        }
        return all;
    }

    /**
     * The query report lists all xids with an in filter and a transaction type of -1.
     */
    static List<Object> query(Set<String> xids) {
        return List.of("dtx_query_report", ShowType.MainNewTabPage, "search_xid", "in", xids,
                "search_tx_type", "=", "-1");
    }

    @Test
    void opensQueryReportForEveryXidOfTheBill() {
        // One xid under the bare key and one under the entity key; both land in one report.
        addTxLog("10201", new TxLogInfo("t1-x1"));
        addTxLog(E + "#10201", new TxLogInfo("t1-x2"));
        assertEquals(List.of(query(Set.of("t1-x1", "t1-x2"))), reports(list("t1-tx-1", 10201L)));
    }

    @Test
    void uncompletedXidNarrowsBothReportsAlsoFromBillView() {
        addTxLog("10202", new TxLogInfo("t1-x3"));
        addTxLog(E + "#10202", new TxLogInfo("t1-x4"));
        // An open branch for t1-x4 narrows the query report to that xid and also opens a log
        // report filtered on it.
        addUncompletedBranch("10202", new BranchExecuteInfo("t1-x4", "b1"));
        assertEquals(narrowed("t1-x4"), reports(list("t1-tx-2", 10202L)));
        addTxLog("10203", new TxLogInfo("t1-x5"));
        addTxLog("10203", new TxLogInfo("t1-x6"));
        // Here both logs sit under the bare key and the branch under the entity key, and the key
        // comes from the bill model rather than a list selection.
        addUncompletedBranch(E + "#10203", new BranchExecuteInfo("t1-x6", "b2"));
        BillView bill = new BillView("t1-tx-3", E);
        bill.getModel().setPKValue(10203L);
        assertEquals(narrowed("t1-x6"), reports(run(bill)));
    }

    static List<Object> narrowed(String xid) {
        return List.of(query(Set.of(xid)), List.of("dtx_log_report", ShowType.MainNewTabPage, "search_xid", "=", xid));
    }

    @Test
    void tipsAndNoReport() {
        // Each case shows one tip and opens nothing: no selected row, two selected rows, and a key
        // with no logs.
        tip(list("t1-tx-4"), "请选择要执行的数据。");
        tip(list("t1-tx-5", 10201L, 10202L), "请选择单条数据联查。");
        tip(list("t1-tx-6", 10204L), "未查到对应的分布式事务日志。");
    }

    static void tip(FormView view, String tip) {
        assertEquals(List.of(tip), view.tips);
        assertEquals(0, view.shownForms.size());
    }
}
