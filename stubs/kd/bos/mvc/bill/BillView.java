// Stand-in of the host platform's API (not the real platform): a plain bill view whose model holds the bill's pk and values.
package kd.bos.mvc.bill;

import kd.bos.bill.IBillView;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView implements IBillView {

    public BillView(String pageId, String entityId) {
        super(pageId, entityId);
        model = new BillModel();
    }

    @Override
    public BillModel getModel() {
        return (BillModel) model;
    }
}
