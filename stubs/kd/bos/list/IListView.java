// Stand-in of the host platform's API (not the real platform): a list page with selected rows.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    ListSelectedRowCollection getSelectedRows();

    void refreshWithSelected();
}
