/*
 * Code-rule edit plugin for the gl_voucher object that limits the fields offered for code-rule
 * filter conditions to billstatus alone.
 */
package kd.bos.ext.fi.gl.coderule;

import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

import kd.bos.coderule.ext.BeforeInitFilterConditionArgs;
import kd.bos.coderule.ext.ICodeRuleEditPlugin;

public class VoucherCodeRuleEditPlugin implements ICodeRuleEditPlugin {

    private static final Set<String> FILTER_FIELDS = ImmutableSet.of("billstatus");

    @Override
    public String getBizObjectNumber() {
        return "gl_voucher";
    }

    @Override
    public void beforeInitFilterCondition(BeforeInitFilterConditionArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        // The list is narrowed in place. If billstatus is not among the offered keys, the list
        // ends up empty.
        fieldKeys.retainAll(FILTER_FIELDS);
        args.setFieldKeys(fieldKeys);
    }

}
