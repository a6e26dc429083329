/*
 * A formula function, registered as "MatchingF7", that matches a text against base data for the
 * row being evaluated and returns the matched record's primary key. It first resolves an
 * organization from the first argument. That argument can be a Long id, a String number or name,
 * or a DynamicObject. Only organizations with status C that are enabled are accepted. The
 * organization id, the second argument's text, the row's entity name and the row id then go to
 * BasedataMatcher.matchByName. Instances that do work come from getInstance, because call needs
 * the expression context.
 */
package kd.bos.ext.fi.func;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.CRExpressionContext;
import kd.bos.entity.formula.ExpressionContext;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class MatchingF7 implements BOSUDFunction {

    private static final String PLAIN_OBJECT = "PlainObject";

    private static final String BEI_TRANS_DETAIL_CAS = "bei_transdetail_cas";

    private ExpressionContext expContext;

    public MatchingF7() {
    }

    public MatchingF7(ExpressionContext expContext) {
        this.expContext = expContext;
    }

    @Override
    public String getName() {
        return "MatchingF7";
    }

    @Override
    public Object call(Object... functionArgs) {
        // A blank first argument returns null before any context access or lookup.
        if (StringUtils.isBlank(functionArgs[0])) {
            return null;
        }
        // The context must be a CRExpressionContext with an active row. An instance built with the
        // no-arg constructor has a null context and would fail here.
        String entity = ((CRExpressionContext) expContext).getActiveRow().getDataEntityType().getName();
        Object pkId = ((CRExpressionContext) expContext).getActiveRow().get("id");
        // A row typed as PlainObject is matched as bei_transdetail_cas, but only when a record
        // with the same id exists there.
        if (PLAIN_OBJECT.equals(entity) && QueryServiceHelper.exists(BEI_TRANS_DETAIL_CAS, pkId)) {
            entity = BEI_TRANS_DETAIL_CAS;
        }
        QFilter orgFilter;
        if (functionArgs[0] instanceof Long) {
            Long orgId = (Long) functionArgs[0];
            orgFilter = new QFilter("id", "=", orgId);
        } else if (functionArgs[0] instanceof String) {
            String orgNumberOrName = (String) functionArgs[0];
            orgFilter = new QFilter("number", "=", orgNumberOrName);
            orgFilter.or(new QFilter("name", "=", orgNumberOrName));
        } else if (functionArgs[0] instanceof DynamicObject) {
            Long orgId = ((DynamicObject) functionArgs[0]).getLong("id");
            orgFilter = new QFilter("id", "=", orgId);
        } else {
            throw new RuntimeException("Unknown parameter type:{}" + functionArgs[0].getClass().getName());
        }
        // The status and enable conditions are added after the type branch, so they apply to every
        // argument type.
        orgFilter.and("status", "=", "C").and("enable", "=", Boolean.TRUE);
        DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache("bos_org", "id", new QFilter[] {orgFilter});
        // 调用匹配逻辑
        String matchingText = (String) functionArgs[1];
        // When no organization passes the filter, a null organization id is handed to the matcher
        // rather than aborting.
        BaseDataBean baseData = new BasedataMatcher().matchByName(org == null ? null : org.getLong("id"), 
            matchingText, entity, pkId);
        return baseData.getPkId();
    }

    @Override
    public BOSUDFunction getInstance(ExpressionContext expContext) {
        // The framework gets a fresh instance bound to each expression context.
        return new MatchingF7(expContext);
    }

}
