package kd.bos.ext.fi.botp.enums;

/**
 * Settlement type codes of a settlement method (bd_settlementtype.settlementtype).
 */
public enum SettleMentTypeEnum {

    /** Cash. */
    MONEY("0"),
    /** Collection. */
    COLLECT("1");

    private final String value;

    SettleMentTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
