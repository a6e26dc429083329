package kd.bos.ext.fi.botp.enums;

/**
 * Contact (payee or payer) types that are master data records, by entity name.
 */
public enum AsstActTypeEnum {

    SUPPLIER("bd_supplier"),
    CUSTOMER("bd_customer");

    private final String value;

    AsstActTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
