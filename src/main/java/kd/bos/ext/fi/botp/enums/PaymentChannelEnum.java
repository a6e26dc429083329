package kd.bos.ext.fi.botp.enums;

/**
 * Payment channel codes of the payment bill (paymentchannel).
 */
public enum PaymentChannelEnum {

    /** Online banking. */
    ONLINEBANK("onlinebank"),
    /** Bank-enterprise interface. */
    BEI("bei"),
    /** Over the counter. */
    COUNTER("counter");

    private final String value;

    PaymentChannelEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
