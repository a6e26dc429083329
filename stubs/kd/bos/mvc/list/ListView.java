// Stand-in of the host platform's API (not the real platform): a plain list view with selected rows.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.IListView;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public ListView(String pageId, String entityId) {
        super(pageId, entityId);
    }

    /**
     * Replaces the selection with one row per given pk (repeats kept).
     */
    public void selectRows(Object... pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            selectedRows.add(new ListSelectedRow(pk));
        }
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public void refreshWithSelected() {
        refreshCount++;
    }
}
