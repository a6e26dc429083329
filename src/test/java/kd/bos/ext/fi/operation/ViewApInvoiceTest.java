/*
 * Runs the ViewApInvoice operation on list views and checks that it opens the invoice view for one
 * payable found through links registered with BFTrackerServiceHelper. A paybill resolves to a
 * linked payable, and the payable to its linked invoices. Both id lists go to the opened form as
 * custom parameters. A wrong selection count or a missing link ends in a tip with no form.
 */
package kd.bos.ext.fi.operation;

import static kd.bos.servicehelper.botp.BFTrackerServiceHelper.addLink;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import kd.bos.ext.fi.example.PluginsExample;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.list.ListView;
import org.junit.jupiter.api.Test;

class ViewApInvoiceTest {

    /**
     * The rows are selected before invoking, so the operation sees the selection.
     */
    static ListView run(String entity, String page, Object... pks) {
        ListView view = new ListView(page, entity);
        view.registerOperate("viewinvoice", new ViewApInvoice());
        view.selectRows(pks);
        view.invokeOperation("viewinvoice");
        return view;
    }

    /**
     * Reads the payable ids handed to the first shown form; an empty shownForms throws here.
     */
    static Object payables(ListView view) {
        return view.shownForms.get(0).getCustomParam("finapbillIds");
    }

    @Test
    void opensNewInvoicePageOfThePayable() {
        // Config record with value true for key invoicecloud.invoicecloudxh; the links then chain
        // payable 10311 to paybill 10301 and invoice 10321 to that payable.
        PluginsExample.save("er_stdconfig", "id", 10300L, "key", "invoicecloud.invoicecloudxh", "value", "true");
        addLink("ap_finapbill", 10311L, "cas_paybill", 10301L);
        addLink("ap_invoice", 10321L, "ap_finapbill", 10311L);
        FormShowParameter shown = run("cas_paybill", "t1-inv-1", 10301L).shownForms.get(0);
        assertEquals("rim_view_invoice", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertFalse(shown.isShowTitle());
        assertEquals(Map.of("invoiceIds", List.of(10321L), "finapbillIds", List.of(10311L)), shown.getCustomParams());
    }

    /**
     * Paybill 10302 has payable 10312 upstream and 10313 downstream, and the downstream one wins;
     * selected from the payable list, 10312 is used itself.
     */
    @Test
    void payableDirectlyElseDownstreamBeforeUpstream() {
        addLink("ap_invoice", 10322L, "ap_finapbill", 10312L);
        addLink("ap_invoice", 10323L, "ap_finapbill", 10313L);
        addLink("ap_finapbill", 10312L, "cas_paybill", 10302L);
        addLink("cas_paybill", 10302L, "ap_finapbill", 10313L);
        assertEquals(List.of(10313L), payables(run("cas_paybill", "t1-inv-2", 10302L)));
        assertEquals(List.of(10312L), payables(run("ap_finapbill", "t1-inv-3", 10312L)));
    }

    @Test
    void tipsAndNoPage() {
        // Payable 10315 links to paybill 10305 but has no invoice, which gives the last tip;
        // paybill 10304 has no payable at all.
        addLink("ap_finapbill", 10315L, "cas_paybill", 10305L);
        tip(run("cas_paybill", "t1-inv-4"), "请选择要执行的数据。");
        tip(run("cas_paybill", "t1-inv-5", 10301L, 10302L), "请选择单条数据联查。");
        tip(run("cas_paybill", "t1-inv-6", 10304L), "当前单据未关联财务应付单，请重新选择数据。");
        tip(run("cas_paybill", "t1-inv-7", 10305L), "财务应付单未关联来自发票云的发票，请重新选择数据。");
    }

    static void tip(ListView view, String tip) {
        assertEquals(List.of(tip), view.tips);
        assertEquals(0, view.shownForms.size());
    }
}
