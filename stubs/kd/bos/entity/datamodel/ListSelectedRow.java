// Stand-in of the host platform's API (not the real platform): one selected row of a list.
package kd.bos.entity.datamodel;

public class ListSelectedRow {

    private final Object primaryKeyValue;

    public ListSelectedRow(Object pk) {
        this.primaryKeyValue = pk;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }
}
