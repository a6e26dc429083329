// Stand-in of the host platform's API (not the real platform): what to show as a list of bills.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private String billFormId;

    private boolean showFilter = true;

    private boolean showQuickFilter = true;

    private final List<Object> linkQueryPkIds = new ArrayList<>();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setShowFilter(boolean showFilter) {
        this.showFilter = showFilter;
    }

    public void setShowQuickFilter(boolean showQuickFilter) {
        this.showQuickFilter = showQuickFilter;
    }

    public void addLinkQueryPkId(Object pk) {
        linkQueryPkIds.add(pk);
    }

    public List<Object> getLinkQueryPkIds() {
        return linkQueryPkIds;
    }
}
