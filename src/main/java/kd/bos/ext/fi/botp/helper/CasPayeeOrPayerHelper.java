package kd.bos.ext.fi.botp.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.fi.botp.enums.AsstActTypeEnum;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Payee (or payer) details of a bill, taken from its contact, user or org record.
 */
public final class CasPayeeOrPayerHelper {

    private static final String SUPPLIER_ADDRESS = "supplieraddress";
    private static final String CUSTOMER_ADDRESS = "customeraddress";

    private CasPayeeOrPayerHelper() {
    }

    public static boolean isSupplier(Object payeeType) {
        return payeeType != null && AsstActTypeEnum.SUPPLIER.getValue().equals(payeeType.toString());
    }

    public static boolean isCustomer(Object payeeType) {
        return payeeType != null && AsstActTypeEnum.CUSTOMER.getValue().equals(payeeType.toString());
    }

    /**
     * Details of the payee's supplier or customer record: payeenumber and payeename; payeebanknum,
     * accountname and payeebank from its bank row whose account is payeeBankNum, else its default
     * row, else its first row; payeeaddress and payeeemail from the first of its addresses found in
     * addressMap. Empty when payeeObject is null.
     */
    public static Map<String, Object> getPayeeOrPayerInfo(Object payeeBankNum, Object payee, Object payeeType,
            String billName, DynamicObject payeeObject, Map<Long, DynamicObject> addressMap) {
        Map<String, Object> result = new HashMap<>(8);
        if (payeeObject == null) {
            return result;
        }
        result.put("payeenumber", payeeObject.getString("number"));
        result.put("payeename", payeeObject.getString("name"));

        DynamicObject bankRow = findBankRow(payeeObject.getDynamicObjectCollection("entry_bank"), payeeBankNum);
        if (bankRow != null) {
            result.put("payeebanknum", bankRow.getString("bankaccount"));
            result.put("accountname", bankRow.getString("accountname"));
            result.put("payeebank", bankRow.getDynamicObject("bank"));
        }

        DynamicObject address = findAddress(payeeObject.getDynamicObjectCollection("entry_address"), payeeType,
                addressMap);
        if (address != null) {
            result.put("payeeaddress", address.getString("detailaddress"));
            result.put("payeeemail", address.getString("addemail"));
        }
        return result;
    }

    /**
     * The number (payeenumber) of a payee that is a user (bos_user) or an org (bos_org); empty for
     * other payee types or when the record is not found.
     */
    public static Map<String, Object> getUserOrOrgNumber(Object payee, Object payeeType) {
        Map<String, Object> result = new HashMap<>(2);
        if (payeeType == null) {
            return result;
        }
        String entity = payeeType.toString();
        if (!"bos_user".equals(entity) && !"bos_org".equals(entity)) {
            return result;
        }
        DynamicObject record = QueryServiceHelper.queryOne(entity, "id,number",
                new QFilter[] {new QFilter("id", "=", payee)});
        if (record != null) {
            result.put("payeenumber", record.getString("number"));
        }
        return result;
    }

    private static DynamicObject findBankRow(DynamicObjectCollection bankRows, Object payeeBankNum) {
        if (bankRows == null || bankRows.isEmpty()) {
            return null;
        }
        if (CasHelper.isNotEmpty(payeeBankNum)) {
            String bankNum = payeeBankNum.toString();
            for (DynamicObject row : bankRows) {
                if (bankNum.equals(row.getString("bankaccount"))) {
                    return row;
                }
            }
        }
        for (DynamicObject row : bankRows) {
            if (row.getBoolean("isdefault_bank")) {
                return row;
            }
        }
        return bankRows.get(0);
    }

    private static DynamicObject findAddress(DynamicObjectCollection addressRows, Object payeeType,
            Map<Long, DynamicObject> addressMap) {
        if (addressRows == null || addressMap == null || addressMap.isEmpty()) {
            return null;
        }
        // The address field of the payee's own type first, then the other one.
        String[] addressProps = isCustomer(payeeType) ? new String[] {CUSTOMER_ADDRESS, SUPPLIER_ADDRESS}
                : new String[] {SUPPLIER_ADDRESS, CUSTOMER_ADDRESS};
        for (DynamicObject row : addressRows) {
            for (String addressProp : addressProps) {
                DynamicObject address = addressMap.get(row.get(addressProp + "_id"));
                if (address != null) {
                    return address;
                }
            }
        }
        return null;
    }

}
