package kd.bos.ext.fi.func;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Matches a text against the names of the contacts (suppliers first, then customers) of an org.
 */
public class BasedataMatcher {

    private static final String[] MATCH_ENTITIES = {"bd_supplier", "bd_customer"};

    /**
     * Never returns null; the bean's pk is null when no contact of that name (and, with an org
     * id, created by that org) exists. The calling entity and row pk do not narrow the match.
     */
    public BaseDataBean matchByName(Long orgId, String text, String entity, Object pkId) {
        for (String matchEntity : MATCH_ENTITIES) {
            QFilter filter = new QFilter("name", "=", text);
            if (orgId != null) {
                filter.and("createorg", "=", orgId);
            }
            DynamicObject matched = QueryServiceHelper.queryOne(matchEntity, "id", filter.toArray());
            if (matched != null) {
                return new BaseDataBean(matched.get("id"));
            }
        }
        return new BaseDataBean(null);
    }

}
