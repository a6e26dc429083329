/*
 * Checks the MatchingF7 expression function, which takes an org and a name and returns the id of a
 * supplier, else a customer, with that name. match always evaluates against a row whose id is the
 * seeded bei_transdetail_cas record 10401. The org may be a number, a name, a Long id or a record.
 * An org with status B, or one not enabled, does not narrow the search.
 */
package kd.bos.ext.fi.func;

import static kd.bos.ext.fi.example.PluginsExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.botp.runtime.CRExpressionContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MatchingF7Test {

    /**
     * The full org record, passed as is in orgAsIdNameOrRecord.
     */
    static DynamicObject org;

    @BeforeAll
    static void seed() {
        org = save("bos_org", "id", 10001L, "number", "T1ORG1", "name", "T1 Org One", "status", "C", "enable", true);
        save("bos_org", "id", 10003L, "number", "T1ORG3", "status", "B", "enable", true);
        save("bos_org", "id", 10004L, "number", "T1ORG4", "status", "C", "enable", false);
        // Two suppliers share the name T1 Acme: 10101 was created by org 10002, which is not
        // seeded, and 10102 by org 10001.
        save("bd_supplier", "id", 10101L, "name", "T1 Acme", "createorg", 10002L);
        save("bd_supplier", "id", 10102L, "name", "T1 Acme", "createorg", 10001L);
        save("bd_customer", "id", 10111L, "name", "T1 Both", "createorg", 10001L);
        save("bd_supplier", "id", 10103L, "name", "T1 Both", "createorg", 10001L);
        save("bd_customer", "id", 10112L, "name", "T1 Cust", "createorg", 10001L);
        save("bei_transdetail_cas", "id", 10401L);
    }

    /**
     * Returns whatever call yields: a Long id, or null when nothing matches.
     */
    static Object match(Object org, String text) {
        DynamicObject row = new DynamicObject(new DynamicObjectType("PlainObject"));
        row.set("id", 10401L);
        return new MatchingF7().getInstance(new CRExpressionContext(row)).call(org, text);
    }

    @Test
    void matchesSupplierByNameInOrgGivenByNumber() {
        assertEquals(10102L, match("T1ORG1", "T1 Acme"));
    }

    @Test
    void orgAsIdNameOrRecord() {
        assertEquals(10102L, match(10001L, "T1 Acme"));
        assertEquals(10102L, match("T1 Org One", "T1 Acme"));
        assertEquals(10102L, match(org, "T1 Acme"));
    }

    /**
     * Without narrowing, supplier 10101 comes back instead of the org 10001 one.
     */
    @Test
    void orgNotAuditedOrDisabledDoesNotNarrow() {
        assertEquals(10101L, match("T1ORG3", "T1 Acme"));
        assertEquals(10101L, match("T1ORG4", "T1 Acme"));
    }

    /**
     * An Integer org is rejected with a RuntimeException, while a Long id is accepted.
     */
    @Test
    void blankOrgGivesNullOtherTypeThrows() {
        assertNull(match("", "T1 Acme"));
        assertNull(match(null, "T1 Acme"));
        assertThrows(RuntimeException.class, () -> match(10001, "T1 Acme"));
    }

    /**
     * A name held by both a supplier and a customer yields the supplier.
     */
    @Test
    void supplierBeforeCustomer() {
        assertEquals(10103L, match("T1ORG1", "T1 Both"));
        assertEquals(10112L, match("T1ORG1", "T1 Cust"));
        assertNull(match("T1ORG1", "T1 Nobody"));
    }
}
