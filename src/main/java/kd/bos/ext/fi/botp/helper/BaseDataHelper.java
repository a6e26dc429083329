package kd.bos.ext.fi.botp.helper;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.fi.util.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Reads base data (exchange rates) for the conversion plug-ins.
 */
public final class BaseDataHelper {

    private static final String DIRECT = "0";

    private BaseDataHelper() {
    }

    /**
     * Quotation type and rate from srcCurrency to destCurrency in the rate table: of the bd_exrate
     * records of that table and pair, the one with the latest effective date on or before the
     * date's day (today when the date is null). None gives ("0", 1).
     */
    public static Pair<String, BigDecimal> getExchangeRateByTable(long srcCurrencyId, long destCurrencyId, Long orgId,
            Date date, long exrateTableId) {
        QFilter[] filters = new QFilter[] {new QFilter("exratetable", "=", exrateTableId),
            new QFilter("cur", "=", srcCurrencyId), new QFilter("tocur", "=", destCurrencyId)};
        DynamicObjectCollection rates =
                QueryServiceHelper.query("bd_exrate", "id,excval,quotetype,effectdate", filters);
        // Effective on the day means before the start of the next day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date == null ? DateUtils.getCurrentDate() : date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        Date limit = calendar.getTime();
        DynamicObject latest = null;
        for (DynamicObject rate : rates) {
            Date effectDate = rate.getDate("effectdate");
            if (effectDate == null || !effectDate.before(limit)) {
                continue;
            }
            if (latest == null || effectDate.after(latest.getDate("effectdate"))) {
                latest = rate;
            }
        }
        if (latest == null) {
            return Pair.of(DIRECT, BigDecimal.ONE);
        }
        String quoteType = latest.getString("quotetype");
        if (quoteType == null || quoteType.isBlank()) {
            quoteType = DIRECT;
        }
        return Pair.of(quoteType, latest.getBigDecimal("excval"));
    }

}
