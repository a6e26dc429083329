// Stand-in of the host platform's API (not the real platform): the filter field keys offered by the code-rule edit page.
package kd.bos.coderule.ext;

import java.util.List;

public class BeforeInitFilterConditionArgs {

    private List<String> fieldKeys;

    public BeforeInitFilterConditionArgs(List<String> fieldKeys) {
        this.fieldKeys = fieldKeys;
    }

    public List<String> getFieldKeys() {
        return fieldKeys;
    }

    public void setFieldKeys(List<String> fieldKeys) {
        this.fieldKeys = fieldKeys;
    }
}
