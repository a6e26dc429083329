package kd.bos.ext.fi.botp.consts;

/**
 * Constants of the payment bill.
 */
public final class PaymentBillModel {

    /**
     * Endings that mark a payee name as a company (corporate payment) rather than a person.
     */
    public static final String[] NAME_ARR = {"公司", "集团", "厂", "中心", "银行", "研究院", "研究所", "事务所",
        "合作社", "商行", "商店", "学校", "医院", "协会", "委员会", "局"};

    private PaymentBillModel() {
    }

}
