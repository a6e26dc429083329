// Stand-in of the host platform's API (not the real platform): a user-defined formula function.
package kd.bos.entity.function;

import kd.bos.entity.formula.ExpressionContext;

public interface BOSUDFunction {

    String getName();

    Object call(Object... args);

    BOSUDFunction getInstance(ExpressionContext expContext);
}
