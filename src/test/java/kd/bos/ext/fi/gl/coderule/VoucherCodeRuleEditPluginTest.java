/*
 * Checks that the voucher code-rule plugin reports gl_voucher as its business object and, before
 * the filter condition is built, cuts the offered field keys down to billstatus alone.
 */
package kd.bos.ext.fi.gl.coderule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import kd.bos.coderule.ext.BeforeInitFilterConditionArgs;
import org.junit.jupiter.api.Test;

class VoucherCodeRuleEditPluginTest {

    @Test
    void glVoucherRulesKeepOnlyBillStatus() {
        VoucherCodeRuleEditPlugin plugin = new VoucherCodeRuleEditPlugin();
        BeforeInitFilterConditionArgs args = new BeforeInitFilterConditionArgs(
                new ArrayList<>(List.of("billno", "billstatus", "org", "bookeddate")));
        plugin.beforeInitFilterCondition(args);
        assertEquals("gl_voucher", plugin.getBizObjectNumber());
        assertEquals(List.of("billstatus"), args.getFieldKeys());
    }
}
