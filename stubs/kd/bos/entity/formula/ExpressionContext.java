// Stand-in of the host platform's API (not the real platform): the context a formula function is evaluated in.
package kd.bos.entity.formula;

public class ExpressionContext {
}
