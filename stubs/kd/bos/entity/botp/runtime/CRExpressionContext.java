// Stand-in of the host platform's API (not the real platform): the formula context of a conversion, with the row being converted.
package kd.bos.entity.botp.runtime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.formula.ExpressionContext;

public class CRExpressionContext extends ExpressionContext {

    private final DynamicObject activeRow;

    public CRExpressionContext(DynamicObject activeRow) {
        this.activeRow = activeRow;
    }

    public DynamicObject getActiveRow() {
        return activeRow;
    }
}
