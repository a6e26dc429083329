// Stand-in of the host platform's API (not the real platform): the type of a bill, naming its bill-number field.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {

    private final String billNo;

    public BillEntityType(String name, String billNo) {
        super(name);
        this.billNo = billNo;
    }

    public String getBillNo() {
        return billNo;
    }
}
