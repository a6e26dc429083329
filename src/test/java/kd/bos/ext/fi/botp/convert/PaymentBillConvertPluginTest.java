/*
 * Drives the payment bill convert plugin against seeded base data and checks two things: what it
 * does to the query filters before conversion, and what it does to the target bills afterwards.
 * plugin builds each instance with the given source entity and cas_paybill as target. filter
 * appends an id filter and hands the list to afterBuildQueryParemeter, which edits it in place.
 * convert puts every given bill into one entity set and makes a single afterConvert call with
 * ap_finapbill as source. seed builds the records once, all tests share them, and they are reached
 * only by their fixed ids.
 */
package kd.bos.ext.fi.botp.convert;

import static kd.bos.ext.fi.example.PluginsExample.addRow;
import static kd.bos.ext.fi.example.PluginsExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

class PaymentBillConvertPluginTest {

    /**
     * Org 30020 has base currency CNY-t3 and rate table 30010; bill() puts it on every test bill.
     */
    static DynamicObject org;

    @BeforeAll
    static void seed() {
        // All three currencies have two decimals, and 30003 gets no number.
        DynamicObject cny = save("bd_currency", "id", 30001L, "number", "CNY-t3", "amtprecision", 2);
        DynamicObject usd = save("bd_currency", "id", 30002L, "number", "USD-t3", "amtprecision", 2);
        DynamicObject eur = save("bd_currency", "id", 30003L, "amtprecision", 2);
        DynamicObject table = save("bd_exratetable", "id", 30010L);
        // USD to CNY at 7.1 with quote type 0, so a local amount is amount × 7.1.
        save("bd_exrate", "id", 30011L, "exratetable", table, "cur", usd, "tocur", cny,
                "excval", new BigDecimal("7.1"), "quotetype", "0", "effectdate", new Date(0));
        // EUR to CNY at 8 with quote type 1; the tests expect division here, so 100 becomes 12.50.
        save("bd_exrate", "id", 30012L, "exratetable", table, "cur", eur, "tocur", cny,
                "excval", new BigDecimal("8"), "quotetype", "1", "effectdate", new Date(0));
        org = save("bos_org", "id", 30020L, "basecurrency", cny, "exratetable", table);
        DynamicObject country = save("bd_country", "id", 30030L);
        DynamicObject bank = save("bd_bebank", "id", 30031L, "name", "Bank-t3", "country", country);
        DynamicObject address = save("bd_address", "id", 30032L, "default", true, "detailaddress", "Road-t3",
                "addemail", "t3@x.example");
        // Supplier 30040 of type 1 has a default bank row with commission bearer 2 and an address
        // row, which a bill with this payee expects back as feepayer 02, ispersonpay false and the
        // bank and address fields.
        DynamicObject supplier = save("bd_supplier", "id", 30040L, "type", "1");
        addRow(supplier, "entry_bank", "bankaccount", "t3-acc", "bank", bank, "accountname", "Acc-t3",
                "isdefault_bank", true, "commissionbearer", "2");
        addRow(supplier, "entry_address", "supplieraddress", address);
        // Supplier 30041 of type 4 has only an account number; personPayAndFeePayer expects it to
        // count as a person with feepayer 01.
        addRow(save("bd_supplier", "id", 30041L, "type", "4"), "entry_bank", "bankaccount", "t3-p");
        // Supplier 30042 has payhold set, so payables and apply rows pointing at it are expected
        // to be filtered out before conversion.
        DynamicObject held = save("bd_supplier", "id", 30042L, "payhold", true);
        DynamicObject finOrg = save("bd_finorginfo", "id", 30050L, "country", country);
        // Account 30060 is the org's default pay account for USD, and its bank 30050 and open org
        // 30020 are what a USD bill expects as payerbank and openorg.
        addRow(save("bd_accountbanks", "id", 30060L, "company", org, "isdefaultpay", true, "acctstatus", "normal",
                "bank", finOrg, "openorg", org, "isopenbank", true), "currency", "fbasedataid", usd);
        // Account 30061 is the default pay account for CNY and has the bank interface flag; a CNY
        // bill with settlement type 30070 picks it and gets the bei channel.
        addRow(save("bd_accountbanks", "id", 30061L, "company", org, "isdefaultpay", true, "acctstatus", "normal",
                "issetbankinterface", true), "currency", "fbasedataid", cny);
        // Account 30062 has a bank but no currency rows; when given directly on a bill, only its
        // bank is expected to be copied.
        save("bd_accountbanks", "id", 30062L, "bank", finOrg);
        // Settlement type 30070 has type 1 and 30071 has type 0; with 30071 the payer account
        // stays empty.
        save("bd_settlementtype", "id", 30070L, "settlementtype", "1");
        save("bd_settlementtype", "id", 30071L, "settlementtype", "0");
        // Payment type 30081 carries fund flow item 30080, which is expected on each entry row.
        save("cas_paymentbilltype", "id", 30081L, "fundflowitem", save("bd_fundflowitem", "id", 30080L));
        DynamicObject payable = save("ap_finapbill", "id", 30100L, "asstacttype", "bd_supplier", "asstact", supplier);
        // The first detail row of payable 30100 holds the project and contract CT-A that the
        // converted row expects; the second row, with CT-B, is not the one expected.
        addRow(payable, "detailentry", "id", 30101L, "project", save("bd_project", "id", 30090L), "e_contract", "CT-A");
        addRow(payable, "detailentry", "id", 30102L, "e_contract", "CT-B");
        // Payable 30110 belongs to the held supplier, so its id is dropped from the query filter.
        addRow(save("ap_finapbill", "id", 30110L, "asstacttype", "bd_supplier", "asstact", held), "detailentry",
                "id", 30111L);
        DynamicObject apply = save("ap_payapply", "id", 30130L);
        // Apply 30130 has an entry for the held supplier, one for an unheld supplier and one for a
        // customer with the same id 30042. Only the first is filtered out, so the check goes by
        // contact type as well as by id.
        addRow(apply, "entry", "id", 30131L, "e_asstacttype", "bd_supplier", "e_asstact", held);
        addRow(apply, "entry", "id", 30132L, "e_asstacttype", "bd_supplier", "e_asstact", supplier);
        addRow(apply, "entry", "id", 30133L, "e_asstacttype", "bd_customer", "e_asstact", 30042L);
        // Apply 30140 has only a held entry, which yields an empty entry id filter.
        addRow(save("ap_payapply", "id", 30140L), "entry", "id", 30141L, "e_asstacttype", "bd_supplier",
                "e_asstact", held);
        // Sets ap_003 to 2 for org 30020 only; a settlement org without this parameter is expected
        // to get no project or contract.
        SystemParamServiceHelper.setAppParameter("+HKZHSKFXOX", 30020L, "ap_003", 2);
    }

    /**
     * The source type picks which filtering branch runs; the target is always cas_paybill.
     */
    static PaymentBillConvertPlugin plugin(String src) {
        PaymentBillConvertPlugin p = new PaymentBillConvertPlugin();
        p.setSrcMainType(EntityMetadataCache.getDataEntityType(src));
        p.setTgtMainType(EntityMetadataCache.getDataEntityType("cas_paybill"));
        return p;
    }

    static List<QFilter> filter(String src, Long... ids) {
        return filter(src, new ArrayList<>(), ids);
    }

    /**
     * The id filter goes after whatever the caller passed, and the list comes back after the
     * plugin has edited it in place.
     */
    static List<QFilter> filter(String src, List<QFilter> filters, Long... ids) {
        filters.add(new QFilter("id", "in", new HashSet<>(List.of(ids))));
        plugin(src).afterBuildQueryParemeter(new AfterBuildQueryParemeterEventArgs(filters));
        return filters;
    }

    /**
     * A bare record holding only the id; the tests expect the plugin to fill in the rest, for
     * example currency.number becoming USD-t3.
     */
    static DynamicObject ref(String entity, long id) {
        DynamicObject o = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        o.set("id", id);
        return o;
    }

    /**
     * kv alternates keys and values and must have even length, else kv[i + 1] throws; later pairs
     * overwrite the defaults, such as payeetype.
     */
    static DynamicObject bill(Object... kv) {
        DynamicObject b = new DynamicObject(EntityMetadataCache.getDataEntityType("cas_paybill"));
        b.set("org", org);
        b.set("payeetype", "other");
        for (int i = 0; i < kv.length; i += 2) {
            b.set((String) kv[i], kv[i + 1]);
        }
        return b;
    }

    /**
     * An entry row linked to payable 30100 with 100 payable and 5 discount, so the actual amount
     * is 95 in every test.
     */
    static DynamicObject row(DynamicObject b) {
        return addRow(b, "entry", "e_sourcebillid", 30100L, "e_payableamt", new BigDecimal("100"),
                "e_discountamt", new BigDecimal("5"));
    }

    /**
     * All bills go through one afterConvert call, so differing results within one call show that
     * each bill is worked out from its own values.
     */
    static void convert(DynamicObject... bills) {
        ExtendedDataEntitySet set = new ExtendedDataEntitySet();
        for (DynamicObject b : bills) {
            set.add("cas_paybill", b);
        }
        plugin("ap_finapbill").afterConvert(new AfterConvertEventArgs(set));
    }

    /**
     * BigDecimals compare by plain string, so scale matters: 95 and 95.00 differ, which pins down
     * where the plugin rounds.
     */
    static void is(Object expected, DynamicObject o, String key) {
        Object v = o.get(key);
        assertEquals(expected, v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v, key);
    }

    /**
     * Payable 30110 is dropped both times. The id filter sits at index 0 alone and at index 1
     * after a billstatus filter, so its place in the list does not matter.
     */
    @Test
    void heldSupplierPayableLeavesIdFilter() {
        assertEquals(Set.of(30100L), filter("ap_finapbill", 30100L, 30110L).get(0).getValue());
        List<QFilter> filters = new ArrayList<>(List.of(new QFilter("billstatus", "=", "C")));
        assertEquals(Set.of(30100L), filter("ap_finapbill", filters, 30100L, 30110L).get(1).getValue());
    }

    /**
     * Pay applies keep their head id filter and are narrowed by an added entry.id filter. 30140,
     * with only held rows, gets an empty set, and an ar_finarbill source leaves the list
     * unchanged.
     */
    @Test
    void payApplyKeepsEntriesOfUnheldContactsOtherSourcesUntouched() {
        List<QFilter> filters = filter("ap_payapply", 30130L);
        assertEquals(2, filters.size());
        assertEquals(Set.of(30130L), filters.get(0).getValue());
        assertEquals("entry.id", filters.get(1).getProperty());
        assertEquals(Set.of(30132L, 30133L), filters.get(1).getValue());
        filters = filter("ap_payapply", 30140L);
        assertEquals(2, filters.size());
        assertEquals(Set.of(), filters.get(1).getValue());
        filters = filter("ar_finarbill", 30130L);
        assertEquals(1, filters.size());
        assertEquals(Set.of(30130L), filters.get(0).getValue());
    }

    /**
     * USD bill at 7.1: payable local is 100 × 7.1 = 710.00, discount local is 5 × 7.1 = 35.50,
     * actual is 100 − 5 = 95, and its local is 710.00 − 35.50 = 674.50. The head totals equal the
     * one row's values.
     */
    @Test
    void pushedBillGetsDefaults() {
        DynamicObject b = bill("payeetype", "bd_supplier", "payee", 30040L, "currency", ref("bd_currency", 30002L),
                "settletype", ref("bd_settlementtype", 30070L), "paymenttype", ref("cas_paymentbilltype", 30081L),
                "sourcebilltype", "ap_finapbill");
        DynamicObject r = row(b);
        convert(b);
        is("t3-acc", b, "payeebanknum");
        is("Acc-t3", b, "recaccbankname");
        is("Bank-t3", b, "payeebankname");
        is(30031L, b, "payeebank.id");
        is(30030L, b, "reccountry");
        is("Road-t3", b, "recaddress");
        is("t3@x.example", b, "recemail");
        is("USD-t3", b, "currency.number");
        is("CNY-t3", b, "basecurrency.number");
        is(30060L, b, "payeracctbank.id");
        is(30050L, b, "payerbank.id");
        is(30020L, b, "openorg.id");
        is(30020L, r, "settleorg.id");
        is(30010L, b, "exratetable.id");
        is("7.1", b, "exchangerate");
        is("0", b, "payquotation");
        is("onlinebank", b, "paymentchannel");
        is(30002L, b, "dpcurrency.id");
        is("7.1", b, "dpexchangerate");
        // With no differential currency, the settlement currency equals the bill currency here, so
        // the agreed rate is 1.
        is("1", b, "agreedrate");
        is("710.00", r, "e_payablelocamt");
        is("35.50", r, "e_discountlocamt");
        // The actual amount keeps the scale of its inputs, 95, while the local amounts carry two
        // decimals.
        is("95", r, "e_actamt");
        is("674.50", r, "e_localamt");
        is("95", b, "actpayamt");
        is("674.50", b, "localamt");
        is(30080L, r, "e_fundflowitem.id");
        is(false, b, "ispersonpay");
        is("02", b, "feepayer");
        // Project and contract come from payable row 30101 because ap_003 is set for settlement
        // org 30020.
        is(30090L, r, "project.id");
        is("CT-A", r, "contractnumber");
    }

    /**
     * Five bills in one call. CNY with settlement type 1 gets account 30061 and bei. Settlement
     * type 0 leaves the account empty. A payment identify of type 1 still gets account 30060 but
     * counter. A given account 30062 only fills its bank. EUR has no matching account, and the
     * given payer bank fills paycountry from that bank's country.
     */
    @Test
    void paymentChannelRules() {
        DynamicObject bei = bill("currency", ref("bd_currency", 30001L), "settletype", ref("bd_settlementtype", 30070L));
        DynamicObject cash = bill("currency", ref("bd_currency", 30002L), "settletype", ref("bd_settlementtype", 30071L));
        DynamicObject identify = ref("cas_paymentidentify", 30140L);
        identify.set("type", "1");
        DynamicObject ident = bill("currency", ref("bd_currency", 30002L), "paymentidentify", identify);
        DynamicObject plain = bill("payeracctbank", ref("bd_accountbanks", 30062L));
        DynamicObject none = bill("currency", ref("bd_currency", 30003L), "payerbank", ref("bd_finorginfo", 30050L));
        convert(bei, cash, ident, plain, none);
        is(30061L, bei, "payeracctbank.id");
        is("bei", bei, "paymentchannel");
        assertNull(cash.get("payeracctbank"));
        is("counter", cash, "paymentchannel");
        is(30060L, ident, "payeracctbank.id");
        is("counter", ident, "paymentchannel");
        is(30050L, plain, "payerbank.id");
        is("counter", plain, "paymentchannel");
        assertNull(none.get("payeracctbank"));
        is("counter", none, "paymentchannel");
        is(30030L, none, "paycountry.id");
    }

    /**
     * Same currency as base gives rate 1 and 95.00. A given rate of 7.123 is kept, and 95 × 7.123
     * = 676.685 rounds to 676.69. EUR with quote type 1 divides: 100 / 8 = 12.50 on the row and 95
     * / 8 = 11.875, rounded to 11.88, on the head, while actpayamt stays 95.
     */
    @Test
    void ratesAndAmountsPerBill() {
        DynamicObject same = bill("currency", ref("bd_currency", 30001L));
        DynamicObject given = bill("currency", ref("bd_currency", 30002L), "exchangerate", new BigDecimal("7.123"));
        DynamicObject indirect = bill("currency", ref("bd_currency", 30003L));
        DynamicObject[] bills = {same, given, indirect};
        for (DynamicObject b : bills) {
            row(b);
        }
        convert(bills);
        is("1", same, "exchangerate");
        is("0", same, "payquotation");
        is("95.00", same, "localamt");
        is("7.123", given, "exchangerate");
        is("0", given, "payquotation");
        is("676.69", given, "localamt");
        is("8", indirect, "exchangerate");
        is("1", indirect, "payquotation");
        is("12.50", indirect.getDynamicObjectCollection("entry").get(0), "e_payablelocamt");
        is("11.88", indirect, "localamt");
        is("95", indirect, "actpayamt");
    }

    /**
     * Users and type-4 suppliers count as persons with feepayer 01, while orgs do not. For payee
     * type other only the name differs, and of the two names only the shorter one is treated as a
     * person.
     */
    @Test
    void personPayAndFeePayer() {
        DynamicObject user = bill("payeetype", "bos_user", "payee", 30120L);
        DynamicObject inner = bill("payeetype", "bos_org", "payee", 30020L);
        DynamicObject person = bill("payeetype", "bd_supplier", "payee", 30041L, "currency", ref("bd_currency", 30002L));
        DynamicObject company = bill("payeename", "甲乙丙公司");
        DynamicObject shortName = bill("payeename", "甲公司");
        convert(user, inner, person, company, shortName);
        is(true, user, "ispersonpay");
        is(false, inner, "ispersonpay");
        is(true, person, "ispersonpay");
        is("t3-p", person, "payeebanknum");
        is("01", person, "feepayer");
        is(false, company, "ispersonpay");
        is(true, shortName, "ispersonpay");
        is("01", user, "feepayer");
    }

    /**
     * Differential payment in CNY. dpexchangerate is 1 since CNY is the base, the agreed rate is
     * the table's USD rate 7.1, and dpamt = 95 × 7.1 = 674.50. lossamt = 95 × 7.5 − 674.50 =
     * 712.50 − 674.50 = 38.00. Settlement org 30021 has no ap_003, so project and contract stay
     * null.
     */
    @Test
    void differentialPaymentAndNoProjectWithoutAp003() {
        DynamicObject b = bill("currency", ref("bd_currency", 30002L), "exchangerate", new BigDecimal("7.5"),
                "isdiffcur", true, "dpcurrency", ref("bd_currency", 30001L), "sourcebilltype", "ap_finapbill");
        DynamicObject r = row(b);
        r.set("settleorg", ref("bos_org", 30021L));
        convert(b);
        is("CNY-t3", b, "dpcurrency.number");
        is("1", b, "dpexchangerate");
        is("7.1", b, "agreedrate");
        is("0", b, "agreedquotation");
        is(30010L, b, "dpexratetable.id");
        is("674.50", b, "dpamt");
        is("674.50", b, "dplocalamt");
        is("38.00", b, "lossamt");
        assertNull(r.get("project"));
        assertNull(r.get("contractnumber"));
    }
}
