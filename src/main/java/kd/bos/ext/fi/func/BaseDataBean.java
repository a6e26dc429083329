package kd.bos.ext.fi.func;

/**
 * The record found by a basedata match: its pk, or null when nothing matched.
 */
public class BaseDataBean {

    private final Object pkId;

    public BaseDataBean(Object pkId) {
        this.pkId = pkId;
    }

    public Object getPkId() {
        return pkId;
    }

}
