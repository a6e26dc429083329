// Stand-in of the host platform's API (not the real platform): the plain data of a bill page: its pk and field values.
package kd.bos.mvc.bill;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IBillModel;

public class BillModel implements IBillModel {

    private Object pkValue;

    private final Map<String, Object> values = new HashMap<>();

    @Override
    public Object getPKValue() {
        return pkValue;
    }

    public void setPKValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    @Override
    public Object getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, Object value) {
        values.put(key, value);
    }
}
