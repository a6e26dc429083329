package kd.bos.ext.fi.botp.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Reads settings of an org (bos_org).
 */
public final class OrgHelper {

    private OrgHelper() {
    }

    /**
     * The org's base currency, read again from bd_currency so that its precision is at hand (the
     * org's reference itself when that record is not found); null when the org is missing or has
     * no base currency.
     */
    public static DynamicObject getBaseCurrency(long orgId) {
        DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache("bos_org", "id,basecurrency",
                new QFilter[] {new QFilter("id", "=", orgId)});
        if (org == null) {
            return null;
        }
        DynamicObject baseCurrency = org.getDynamicObject("basecurrency");
        if (CasHelper.isEmpty(baseCurrency)) {
            return null;
        }
        DynamicObject currency = BusinessDataServiceHelper.loadSingleFromCache("bd_currency",
                "id,number,name,amtprecision", new QFilter[] {new QFilter("id", "=", baseCurrency.getPkValue())});
        return currency != null ? currency : baseCurrency;
    }

}
