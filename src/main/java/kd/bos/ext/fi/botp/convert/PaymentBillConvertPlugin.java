/*
 * Fills default field values on payment bills produced by pushing down from upstream bills.
 * afterBuildQueryParemeter runs first and narrows the source query for finance payable and payment
 * apply bills, so that rows whose supplier is on payment hold are not pulled. afterConvert then
 * loads payees, addresses, currencies, settlement types, payment types, organizations, finance org
 * info and upstream payable detail rows into id-keyed maps in one batch. It then walks each target
 * bill, filling payee, payer account, exchange-rate, channel, difference-payment and amount
 * fields, and most writes go through setValueIfAbsent so values mapped from the source survive.
 * Amount totals build up in the instance fields actPayAmtSum and localAmtSum; calculateAmt adds to
 * them, and afterConvert resets them between bills when more than one bill is converted.
 */
package kd.bos.ext.fi.botp.convert;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.param.AppParam;
import kd.bos.ext.fi.botp.consts.PaymentBillModel;
import kd.bos.ext.fi.botp.enums.AsstActTypeEnum;
import kd.bos.ext.fi.botp.enums.PaymentChannelEnum;
import kd.bos.ext.fi.botp.enums.SettleMentTypeEnum;
import kd.bos.ext.fi.botp.helper.BaseDataHelper;
import kd.bos.ext.fi.botp.helper.CasHelper;
import kd.bos.ext.fi.botp.helper.CasPayeeOrPayerHelper;
import kd.bos.ext.fi.botp.helper.OrgHelper;
import kd.bos.ext.fi.botp.helper.QuotationHelper;
import kd.bos.ext.fi.botp.helper.SystemStatusCtrolHelper;
import kd.bos.ext.fi.util.DateUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 付款单下推时根据上游单据进行字段默认赋值
 */
public class PaymentBillConvertPlugin extends AbstractConvertPlugIn {

    /**
     * Shared by all instances; it records the conversion start, swallowed exchange-rate table
     * errors and each person-pay decision.
     */
    private static Log logger = LogFactory.getLog(PaymentBillConvertPlugin.class);

    // 存储累计的付款金额
    private BigDecimal actPayAmtSum = BigDecimal.ZERO;
    // 存储累计的本位币金额
    private BigDecimal localAmtSum = BigDecimal.ZERO;
    // 是否执行本位币本次累加
    private AtomicBoolean isEmpty = new AtomicBoolean(false);

    /**
     * Narrows the source query before conversion. It acts only for finance payable and payment
     * apply sources, and only on the first filter whose property is id. For those bills it reads
     * the counterparty type and id, finds which supplier counterparties have payhold set, and then
     * removes held bills from the id set or adds an entry id filter that keeps only rows not tied
     * to a held supplier. The unchecked cast relies on the id filter holding a Set of Long.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        // The base handling runs first, so the filter list inspected below already holds
        // everything the framework built.
        super.afterBuildQueryParemeter(e);
        String srcEntityName = getSrcMainType().getName();
        // Any other source type leaves the query exactly as built.
        if (!("ap_finapbill".equals(srcEntityName) || "ap_payapply".equals(srcEntityName))) {
            return;
        }
        List<QFilter> filters = e.getQFilters();
        // 需要加过滤条件的分录行，即往来户不是暂停付款供应商的分录行
        Set<Long> entryIds = new HashSet<>(2);
        for (QFilter filter : filters) {
            // Only the id filter carries the selected source bill ids, so every other filter is
            // skipped.
            if (!"id".equals(filter.getProperty())) {
                continue;
            }
            // This is the filter's own set, so removing ids below changes it in place before it is
            // written back.
            Set<Long> billIds = (Set<Long>) filter.getValue();
            // The two sources store the counterparty at different levels: on the finance payable
            // header (asstacttype, asstact), and on each payment apply entry row
            // (entry.e_asstacttype, entry.e_asstact).
            String entityKey = "ap_finapbill".equals(srcEntityName) ? "ap_finapbill" : "ap_payapply";
            String entryId = "ap_finapbill".equals(srcEntityName) ? "detailentry.id" : "entry.id";
            String asstactTypeKey = "ap_finapbill".equals(srcEntityName) ? "asstacttype" : "entry.e_asstacttype";
            String asstactKey = "ap_finapbill".equals(srcEntityName) ? "asstact" : "entry.e_asstact";
            // Because an entry id column is selected, the query returns one flat row per entry, so
            // a bill id can appear in several rows.
            DynamicObjectCollection bills = QueryServiceHelper.query(entityKey,
                    "id," + entryId + "," + asstactTypeKey + "," + asstactKey,
                    new QFilter[] {new QFilter("id", "in", billIds)});
            // With no rows found the filters stay untouched and nothing further is done.
            if (ObjectUtils.isEmpty(bills)) {
                return;
            }
            // 供应商单据集合
            Set<Object> supplierIds =
                    bills.stream().filter(supplier -> "bd_supplier".equals(supplier.get(asstactTypeKey)))
                            .map(supplier -> supplier.get(asstactKey)).collect(Collectors.toSet());
            // 反向过滤，无效的供应商，主要用于过滤锁定供应商
            List<Object> payHoldSupplierPks = QueryServiceHelper.queryPrimaryKeys("bd_supplier",
                    new QFilter[] {new QFilter("payhold", "=", Boolean.TRUE), new QFilter("id", "in", supplierIds)},
                    "", -1);
            // On a finance payable the counterparty sits on the header, so a held supplier
            // excludes the whole bill. For example, bill 100 whose counterparty is held supplier 7
            // is dropped, while a bill whose counterparty is a customer is never dropped.
            if ("ap_finapbill".equals(srcEntityName)) {
                for (DynamicObject bill : bills) {
                    if ("bd_supplier".equals(bill.getString(asstactTypeKey))
                            && payHoldSupplierPks.contains(bill.getLong(asstactKey))) {
                        // Removing an id that is already gone, for a bill reached through a second
                        // entry row, does nothing.
                        billIds.remove(bill.getLong("id"));
                    }
                }
                // Writes the narrowed set back so the id filter queries only the remaining bills.
                filter.__setValue(billIds);
            } else {
                // On a payment apply each entry row has its own counterparty, so the bill stays
                // and only its held rows are left out. For example, entries 11 (held supplier) and
                // 12 (customer) leave entryIds holding just 12.
                for (DynamicObject bill : bills) {
                    if ("bd_supplier".equals(bill.getString(asstactTypeKey))
                            && payHoldSupplierPks.contains(bill.getLong(asstactKey))) {
                        continue;
                    }
                    // Collects the id of each entry row that passes the hold check.
                    entryIds.add(bill.getLong(entryId));
                }
                // Surviving payment apply rows are restricted by entry id; with every entry held,
                // the empty set leaves none.
                filters.add(new QFilter("entry.id", "in", entryIds));
            }
            // Only the first id filter is processed.
            break;
        }
    }

    /**
     * Fills the converted bills. It first loads every referenced record for the whole batch, then
     * handles each bill in a fixed order: payee, org data, currencies, settlement type, payer
     * account, pay country, rate table, date and rate, channel, difference payment, amounts, fund
     * flow item, and last the project and contract. The order matters: calculateAmt reads the
     * exchange rate and quotation set before it, setDiffPayInfo copies the main rate fields, and
     * the channel depends on the payer account resolved just above it.
     */
    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        // Logs once per conversion call, not once per bill.
        logger.info("执行下推付款处理BOTP");
        super.afterConvert(e);
        // The target entity name selects the target bills out of the extended data set.
        String targetEntityNumber = getTgtMainType().getName();
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber); // 获得单据实体
        /** 供应商/客户，多选基础资料 **/
        String selectProperties =
                "id,number,type,entry_bank.isdefault_bank,entry_bank.commissionbearer,entry_bank.currency,entry_bank.bankaccount,entry_bank.bank," +
                        "entry_bank.accountname,entry_address.supplieraddress";
        // Supplier records keyed by id, carrying the bank and address entry fields that the payee,
        // address and fee payer steps read.
        Map<Long, DynamicObject> supplierIdMap =
                queryDynamicObjectMap(billDataEntitys, AsstActTypeEnum.SUPPLIER.getValue(), selectProperties);
        // The customer field list leaves out commissionbearer and currency, since the fee payer
        // lookup reads only the supplier map.
        selectProperties =
                "id,number,type,entry_bank.isdefault_bank,entry_bank.bankaccount,entry_bank.bank," +
                        "entry_bank.accountname,entry_address.customeraddress";
        // Customer records for bills whose payee type is customer, loaded in a single query.
        Map<Long, DynamicObject> customerIdMap =
                queryDynamicObjectMap(billDataEntitys, AsstActTypeEnum.CUSTOMER.getValue(), selectProperties);
        Map<Long, DynamicObject> payeeDynamicObjects;
        // The customer map takes in the suppliers as well, so one lookup by payee id serves both
        // payee types; an id present in both maps keeps the supplier record.
        if (customerIdMap != null && supplierIdMap != null) {
            customerIdMap.putAll(supplierIdMap);
            payeeDynamicObjects = customerIdMap;
        } else {
            // 有个为null，则直接取不为空的
            if (customerIdMap == null) {
                payeeDynamicObjects = supplierIdMap;
            } else {
                payeeDynamicObjects = customerIdMap;
            }
        }
        // Gathers the address reference ids from the address entries of suppliers and customers so
        // they can be loaded together.
        Set<Object> addressIdSet = new HashSet<>(4);
        addressIdSet.addAll(getAddressIdSet(supplierIdMap, "supplieraddress"));
        addressIdSet.addAll(getAddressIdSet(customerIdMap, "customeraddress"));

        // 地址资料
        Map<Long, DynamicObject> addressDynamicObject = getAddressMap(addressIdSet);

        // 币别单据体属性
        Map<Long, DynamicObject> currencyIdMap = queryCurrencyMap(billDataEntitys);

        // Settlement types loaded in full so their settlementtype value can drive the default
        // account and channel rules.
        Map<Long, DynamicObject> settleTypeIdMap = getIdMapDynamicObject(billDataEntitys, "bd_settlementtype", "settletype");

        // Payment types loaded so their fundflowitem can be copied onto entry rows.
        Map<Long, DynamicObject> paymentTypeMap = getIdMapDynamicObject(billDataEntitys, "cas_paymentbilltype", "paymenttype");

        // Maps each upstream finance payable id to its first detail row, used later for project
        // and contract fields.
        Map<Object, DynamicObject> finApBillMap = getFinApBill(billDataEntitys);

        // 组织单据体属性
        Map<Long, DynamicObject> orgMap = getIdMapDynamicObject(billDataEntitys, "bos_org", "org");
        // Finance org info is loaded by the payer bank id, so setPayCountryValue can read that
        // bank's country.
        Map<Long, DynamicObject> finOrgInfoMap = getIdMapDynamicObject(billDataEntitys, "bd_finorginfo", "payerbank");
        getAcctBankMap(billDataEntitys);

        // Caches the settlement parameter per settlement org, so each org's parameter is loaded
        // only once per batch.
        Map<Long, Integer> settleParamMap = new HashMap<>(billDataEntitys.length);
        for (ExtendedDataEntity billDataEntity : billDataEntitys) {
            // Each bill is filled on its own; the only state shared between bills is the pair of
            // running totals and the parameter cache.
            DynamicObject targetBill = billDataEntity.getDataEntity();
            // 收款人信息
            supplePayeeInfo(targetBill, payeeDynamicObjects, addressDynamicObject);

            // 付款组织
            DynamicObject org = targetBill.getDynamicObject("org");
            // All header defaults below depend on the org; the project and contract step further
            // down runs even when the org is empty.
            if (org != null) {
                long orgId = org.getLong("id");
                DynamicObject targetOrg = orgMap.get(orgId);
                // Credit code and payer number come from the fully loaded org; if the org is not
                // in the map, both fields stay as they are.
                if (null != targetOrg) {
                    // 统一社会信用代码
                    targetBill.set("uniformsocialcreditcode", targetOrg.getString("uniformsocialcreditcode"));
                    targetBill.set("payernumber", targetOrg.getString("number"));
                }
                // 基准币别
                DynamicObject baseCurrency = OrgHelper.getBaseCurrency(orgId);
                // The base currency is set only when the org helper returns one; it later supplies
                // the amount precision and the target of rate lookups.
                if (baseCurrency != null) {
                    targetBill.set("basecurrency", baseCurrency);
                }
                // 原币别
                DynamicObject currency = targetBill.getDynamicObject("currency");
                if (currency != null) {
                    // Swaps the bare reference for the fully loaded currency. If the map has no
                    // entry, the local variable becomes null while the bill keeps its old
                    // reference, so the later steps see no currency.
                    currency = currencyIdMap.get(currency.getPkValue());
                    if (CasHelper.isNotEmpty(currency)) {
                        targetBill.set("currency", currency);
                    }
                }
                // Receives the bill currency resolved above; if it is null, the fee payer stays at
                // its fallback value.
                setFeePayerDefaultValue(targetBill, currency, supplierIdMap);
                // 差异币别
                DynamicObject dpCurrency = targetBill.getDynamicObject("dpcurrency");
                if (dpCurrency != null) {
                    // The difference currency follows the same pattern: it is replaced by the
                    // loaded record, or the local variable becomes null when the map has no entry.
                    dpCurrency = currencyIdMap.get(dpCurrency.getPkValue());
                    if (CasHelper.isNotEmpty(dpCurrency)) {
                        targetBill.set("dpcurrency", dpCurrency);
                    }
                }
                // 结算方式
                DynamicObject settletype = targetBill.getDynamicObject("settletype");
                if (settletype != null) {
                    // A settlement type missing from the map turns the local variable into null,
                    // which sends the default-account branch below into its account search.
                    settletype = settleTypeIdMap.get(settletype.getPkValue());
                    if (CasHelper.isNotEmpty(settletype)) {
                        targetBill.set("settletype", settletype);
                    }
                }
                // 从缓存中根据付款账户获取付方信息
                DynamicObject payerAcctBank = targetBill.getDynamicObject("payeracctbank");
                // An account already on the bill is reread from cache. Its bank and opening org
                // fill only empty header fields, and the opening org then fills empty row
                // settlement orgs.
                if (payerAcctBank != null) {
                    payerAcctBank = BusinessDataServiceHelper.loadSingleFromCache(payerAcctBank.getPkValue(),
                            "bd_accountbanks",
                            "id,bankaccountnumber,bank,isdefaultpay,openorg,isopenbank,issetbankinterface");
                    if (CasHelper.isNotEmpty(payerAcctBank)) {
                        setValueIfAbsent(targetBill, "payerbank", payerAcctBank.getDynamicObject("bank"));
                        setValueIfAbsent(targetBill, "openorg", payerAcctBank.getDynamicObject("openorg"));
                        setSettleorg(targetBill);
                    }
                }
                else if (settletype == null ||
                        !SettleMentTypeEnum.MONEY.getValue().equals(settletype.getString("settlementtype"))) {
                    // 非现金结算时取组织的默认付款账户
                    QFilter filter = new QFilter("company", "=", org.getPkValue());
                    // The default payer account must belong to the org, be flagged as default pay
                    // and have normal status; the currency condition stays null when no currency
                    // was resolved.
                    QFilter recFilter = new QFilter("isdefaultpay", "=", true);
                    QFilter statusFilter = new QFilter("acctstatus", "=", "normal");
                    QFilter currFilter = null;
                    if (CasHelper.isNotEmpty(currency)) {
                        currFilter =
                                new QFilter("currency.fbasedataid.id", "=", currency.getPkValue());
                    }
                    DynamicObject[] accountBanks = BusinessDataServiceHelper.load("bd_accountbanks",
                            "id,bankaccountnumber,bank,isdefaultpay,openorg,isopenbank,issetbankinterface",
                            new QFilter[] {filter, recFilter, statusFilter, currFilter});
                    // When several accounts match, the first one returned is used; when none
                    // match, the account, bank and opening org stay empty.
                    if (accountBanks != null && accountBanks.length > 0) {
                        payerAcctBank = accountBanks[0];
                        // The account is written back so that the payment channel step below can
                        // use it.
                        targetBill.set("payeracctbank", payerAcctBank);
                        setValueIfAbsent(targetBill, "payerbank", payerAcctBank.getDynamicObject("bank"));
                        setValueIfAbsent(targetBill, "openorg", payerAcctBank.getDynamicObject("openorg"));
                        setSettleorg(targetBill);
                    }
                }
                // 根据付款银行设置付款国家
                setPayCountryValue(targetBill, finOrgInfoMap);
                // 原币汇率表的默认值
                if (CasHelper.isEmpty(targetBill.getDynamicObject("exratetable"))) {
                    // The helper's default table is applied only when the bill carries no table.
                    setDefaultExratetable(targetBill, orgId);
                }
                // 原币汇率表日期字段需要设默认值为当前日期
                setValueIfAbsent(targetBill, "exratedate", DateUtils.getCurrentDate());
                // A rate other than one is treated as already set; an empty rate or a rate of
                // exactly one is recomputed.
                BigDecimal exchangeRate = targetBill.getBigDecimal("exchangerate");
                // 汇率不为一时，原币汇率类别字段设置默认值
                if (!CasHelper.isEmpty(exchangeRate) && exchangeRate.compareTo(BigDecimal.ONE) != 0) {
                    // The source rate is kept, and only an empty quotation is set to 0.
                    setValueIfAbsent(targetBill, "payquotation", "0");
                }
                else {
                    // Starts from rate 1 and quotation 0. A lookup happens only when both
                    // currencies are known, their ids differ and a rate table exists. For example,
                    // currency id 1 with base currency id 1 keeps 1 and 0, while ids 1 and 2 with
                    // a table take both values from the table lookup.
                    exchangeRate = BigDecimal.ONE;
                    String payquotation = "0";
                    // 如果币别不同，则需要再赋初使值
                    if (currency != null && baseCurrency != null) {
                        long srcCurrencyId = currency.getLong("id");
                        long destCurrencyId = baseCurrency.getLong("id");
                        boolean isCurrencyDifferent = srcCurrencyId != destCurrencyId;
                        if (isCurrencyDifferent) {
                            Date exrateDate = targetBill.getDate("exratedate");
                            DynamicObject exrateTable = targetBill.getDynamicObject("exratetable");
                            // 获取原币到本位币的汇率
                            if (CasHelper.isNotEmpty(exrateTable)) {
                                Pair<String, BigDecimal> exchangeRateByTable = BaseDataHelper.getExchangeRateByTable(
                                        srcCurrencyId, destCurrencyId, orgId, exrateDate, exrateTable.getLong("id"));
                                // The pair's right side is the rate and its left side the
                                // quotation type; both overwrite the defaults.
                                exchangeRate = exchangeRateByTable.getRight();
                                payquotation = exchangeRateByTable.getLeft();
                            }
                        }
                    }
                    // 原币汇率
                    targetBill.set("exchangerate", exchangeRate);
                    // 原币汇率类别
                    targetBill.set("payquotation", payquotation);
                }
                // The channel is derived only when the bill arrives without one, so a value mapped
                // from the source is kept.
                if (CasHelper.isEmpty(targetBill.getString("paymentchannel"))) {
                    // 付款渠道
                    setPaymentChannelValue(targetBill, payerAcctBank);
                }
                // 差异付款信息
                setDiffPayInfo(targetBill, orgId);
                // 多张单据时每张单据重新累计金额
                if (billDataEntitys.length > 1) {
                    // Restarts the running totals so each bill's actpayamt and localamt hold only
                    // its own rows. With a single bill, the totals build on whatever the fields
                    // already hold.
                    actPayAmtSum = BigDecimal.ZERO;
                    localAmtSum = BigDecimal.ZERO;
                }
                // 金额汇总
                calculateAmt(targetBill);
                // 默认付款类型关联的收付类型
                DynamicObject paymentType = targetBill.getDynamicObject("paymenttype");
                // The payment type is swapped for its loaded record so its fundflowitem can be
                // read.
                if (paymentType != null) {
                    paymentType = paymentTypeMap.get(paymentType.getPkValue());
                    // Copies the type's fund flow item into entry rows that have none.
                    fillFundflowItem(targetBill, paymentType.getDynamicObject("fundflowitem"));
                }
            }

            // Runs for every bill, whether or not it has an org.
            DynamicObjectCollection entry = targetBill.getDynamicObjectCollection("entry");
            if (entry.size() > 0) {
                // The first row's settlement org alone decides the parameter for the whole bill;
                // that value may have been filled from the opening org by setSettleorg.
                DynamicObject settleOrg = entry.get(0).getDynamicObject("settleorg");
                // 清结算模式赋值项目和合同
                if (settleOrg != null) {
                    Long orgPk = settleOrg.getLong("id");
                    // A cache miss loads the parameter once and stores it for later bills of the
                    // same org.
                    Integer param = settleParamMap.get(orgPk);
                    if (param == null) {
                        param = getApParam(orgPk, "ap_003");
                        settleParamMap.put(orgPk, param);
                    }
                    // Only a parameter value of 2 copies project and contract data; getApParam
                    // returns 1 when the parameter is absent.
                    if (param == 2) {
                        setValueProjectAndContract(targetBill, finApBillMap);
                    }
                }
            }
        }
    }

    /**
     * Collects the payer account ids and org ids across all bills. It loads the listed accounts,
     * then the default-pay accounts in normal status of those orgs, leaving out the listed ones,
     * and merges both into one map keyed by id. A bill with no account or org adds a null to the
     * id sets.
     */
    private Map<Long, DynamicObject> getAcctBankMap(ExtendedDataEntity[] billDataEntitys) {
        Set<Object> idSet = Arrays.stream(billDataEntitys)
                .map(o -> {
                    DynamicObject targetBill = o.getDataEntity();
                    DynamicObject payerAcctBank = targetBill.getDynamicObject("payeracctbank");
                    return this.getPkValue(payerAcctBank);
                }).collect(Collectors.toSet());
        QFilter idFilter = new QFilter("id", "in", idSet);
        String selectProperty =
                "id,bankaccountnumber,company,bank,isdefaultpay,openorg,isopenbank,issetbankinterface";
        DynamicObject[] billAcctBanks = BusinessDataServiceHelper
                .load("bd_accountbanks", selectProperty, new QFilter[] {idFilter});

        Map<Long, DynamicObject> billAcctBankMap = Arrays.stream(billAcctBanks)
                .collect(Collectors.toMap(k -> k.getLong("id"), v -> v));

        // 默认所属单位对应的组织内单位银行账号信息
        Set<Object> orgIdSet = Arrays.stream(billDataEntitys)
                .map(o -> {
                    DynamicObject targetBill = o.getDataEntity();
                    DynamicObject org = targetBill.getDynamicObject("org");
                    return this.getPkValue(org);
                }).collect(Collectors.toSet());
        QFilter filter = new QFilter("company", "in", orgIdSet);
        QFilter recFilter = new QFilter("isdefaultpay", "=", true);
        QFilter statusFilter = new QFilter("acctstatus", "=", "normal");
        // Excluding the listed accounts keeps the two loaded sets from overlapping.
        QFilter notOnBillFilter = new QFilter("id", "not in", idSet);
        DynamicObject[] defaultAcctBanks = BusinessDataServiceHelper.load("bd_accountbanks",
                selectProperty,
                new QFilter[] {filter, recFilter, statusFilter, notOnBillFilter});
        Map<Long, DynamicObject> result = Arrays.stream(defaultAcctBanks)
                .collect(Collectors.toMap(k -> k.getLong("id"),
                        v -> v));

        // The listed accounts are put in last, so for any shared id they would replace the default
        // ones.
        result.putAll(billAcctBankMap);
        return result;
    }

    /**
     * Loads complete records of the given entity for the reference field named by propertyName
     * across all bills, using one load by primary keys, and maps them by id. A bill without that
     * reference adds a null to the id set.
     */
    private Map<Long, DynamicObject> getIdMapDynamicObject(ExtendedDataEntity[] billDataEntitys, String entityName,
           String propertyName) {
        Set<Object> idSet = Arrays.stream(billDataEntitys)
                .map(o -> {
                    DynamicObject targetBill = o.getDataEntity();
                    DynamicObject propertyValue = targetBill.getDynamicObject(propertyName);
                    return this.getPkValue(propertyValue);
                }).collect(Collectors.toSet());
        DynamicObject[] dynamicObjects =
                BusinessDataServiceHelper.load(idSet.toArray(new Object[0]),
                        (DynamicObjectType) EntityMetadataCache.getDataEntityType(entityName));
        return Arrays.stream(dynamicObjects)
                .collect(Collectors.toMap(k -> k.getLong("id"), v -> v));
    }

    /**
     * Returns null for a missing reference instead of failing, so the stream collectors can run
     * over bills whose field is empty.
     */
    private Object getPkValue(DynamicObject dynamicObject) {
        if (dynamicObject == null) {
            return null;
        }
        return dynamicObject.getPkValue();
    }

    /**
     * Merges the currency and difference-currency ids into one set so a single load covers both
     * fields; a currency used in both places is loaded once.
     */
    private Map<Long, DynamicObject> queryCurrencyMap(ExtendedDataEntity[] billDataEntitys) {
        Set<Object> currencyIdSet = Arrays.stream(billDataEntitys)
                .map(o -> {
                    DynamicObject targetBill = o.getDataEntity();
                    DynamicObject currency = targetBill.getDynamicObject("currency");
                    return this.getPkValue(currency);
                }).collect(Collectors.toSet());
        Set<Object> dpCurrencyIdSet = Arrays.stream(billDataEntitys)
                .map(o -> {
                    DynamicObject targetBill = o.getDataEntity();
                    DynamicObject currency = targetBill.getDynamicObject("dpcurrency");
                    return this.getPkValue(currency);
                }).collect(Collectors.toSet());
        Set<Object> idSet = new HashSet<>(4);
        idSet.addAll(currencyIdSet);
        idSet.addAll(dpCurrencyIdSet);
        DynamicObject[] currencies =
                BusinessDataServiceHelper.load(idSet.toArray(new Object[0]),
                        (DynamicObjectType) EntityMetadataCache.getDataEntityType("bd_currency"));
        return Arrays.stream(currencies)
                .collect(Collectors.toMap(k -> k.getLong("id"), v -> v));
    }

    /**
     * An empty id set returns an empty map without querying. Only addresses flagged as default are
     * kept, so a non-default payee address is left out of the map.
     */
    private Map<Long, DynamicObject> getAddressMap(Set<Object> addressIdSet) {
        Map<Long, DynamicObject> result = new HashMap<>(4);
        if (addressIdSet.size() > 0) {
            QFilter qFilter = new QFilter("id", "in", addressIdSet);
            qFilter.and("default", "=", Boolean.TRUE);
            DynamicObject[] addresses = BusinessDataServiceHelper.load("bd_address",
                    "id,default,detailaddress,addemail", new QFilter[] {qFilter});
            result = Arrays.stream(addresses)
                    .collect(Collectors
                            .toMap(k -> k.getLong("id"), v -> v));
        }
        return result;
    }

    /**
     * 一次性查询上游财务应付单的首行明细，用于付款单赋值业务项目、业务合同
     */
    private Map<Object, DynamicObject> getFinApBill(ExtendedDataEntity[] billDataEntitys) {
        // Each bill gives its own set of source bill ids, or null when its source is not a finance
        // payable. The outer set drops duplicate sets, and the nulls are skipped when the ids are
        // merged.
        Map<Object, DynamicObject> result = new HashMap<>(4);
        // 各单据的上游财务应付单id
        Set<Set<Long>> sourceBillIdSets = Arrays.stream(billDataEntitys)
                .map(o -> {
                    DynamicObject targetBill = o.getDataEntity();
                    String sourType = targetBill.getString("sourcebilltype");
                    // 源单为财务应付单
                    if ("ap_finapbill".equals(sourType)) {
                        DynamicObjectCollection entry = targetBill.getDynamicObjectCollection("entry");
                        return entry.stream()
                                .map(row -> row.getLong("e_sourcebillid")).collect(Collectors.toSet());
                    }
                    return null;
                }).collect(Collectors.toSet());
        // 财务应付单id集合
        Set<Long> idSet = new HashSet<>(4);
        if (sourceBillIdSets.size() > 0) {
            // 过滤为空的
            for (Set<Long> item : sourceBillIdSets) {
                if (item != null) {
                    idSet.addAll(item);
                }
            }
        }
        // When no finance payable sources exist, the map stays empty and no query runs.
        if (idSet.size() > 0) {
            // 查询财务应付单明细的项目、合同信息
            DynamicObject[] finBills = BusinessDataServiceHelper.load("ap_finapbill",
                    "id,detailentry.e_conbillentity,detailentry.e_conbillnumber,detailentry.e_conbillrownum,detailentry.e_conbillid,detailentry" +
                            ".e_conbillentryid,detailentry.e_contract,detailentry.project",
                    new QFilter[]{new QFilter("id", "in", idSet)});
            for (DynamicObject finBill : finBills) {
                DynamicObjectCollection finEntry = finBill.getDynamicObjectCollection("detailentry");
                // Keeps only the first detail row of each bill, and a bill with no detail rows is
                // left out. The key is the raw id object, so lookups by e_sourcebillid match only
                // when equal.
                if (result.get(finBill.get("id")) == null && finEntry.size() > 0) {
                    result.put(finBill.get("id"), finEntry.get(0));
                }
            }
        }
        return result;
    }

    /**
     * Reads the reference id column named by addressPropName plus _id from every address row of
     * every payee; a row without an address adds a null.
     */
    private Set<Object> getAddressIdSet(Map<Long, DynamicObject> payeeDynamicObjects, String addressPropName) {
        Set<Object> addressIds = new HashSet<>();
        // 收集往来户的收款地址
        for (Map.Entry<Long, DynamicObject> entry : payeeDynamicObjects.entrySet()) {
            DynamicObject obj = entry.getValue();
            DynamicObjectCollection addresses = obj.getDynamicObjectCollection("entry_address");
            for (DynamicObject address : addresses) {
                addressIds.add(address.get(addressPropName + "_id"));
            }
        }
        return addressIds;
    }

    /**
     * 按收款人批量查询供应商或客户资料
     */
    private Map<Long, DynamicObject> queryDynamicObjectMap(ExtendedDataEntity[] billDataEntitys, String entityName,
            String selectProperties) {
        // 先将所有单据的收款人id收集出来

        Set<Object> idSet = Arrays.stream(billDataEntitys)
                .map(o -> {
                    // A payee id is returned only when the bill's payee type matches the requested
                    // entity; otherwise null. Any entity name other than the supplier value is
                    // handled as the customer case.
                    DynamicObject targetBill = o.getDataEntity();
                    Object payeeType = targetBill.get("payeetype");
                    Object payee = targetBill.get("payee");
                    if (entityName.equalsIgnoreCase(AsstActTypeEnum.SUPPLIER.getValue())) {
                        if (CasPayeeOrPayerHelper.isSupplier(payeeType)) {
                            return payee;
                        } else {
                            return null;
                        }
                    } else {
                        if (CasPayeeOrPayerHelper.isCustomer(payeeType)) {
                            return payee;
                        } else {
                            return null;
                        }
                    }
                }).collect(Collectors.toSet());
        // All matching payees of the batch are loaded in one query, limited to the requested
        // fields.
        QFilter qFilter = new QFilter("id", "in", idSet);
        DynamicObject[] payees =
                BusinessDataServiceHelper.load(entityName, selectProperties, new QFilter[] {qFilter});

        // The map is keyed by id as a Long, so later lookups need a Long payee value.
        return Arrays.stream(payees)
                .collect(Collectors.toMap(k -> k.getLong("id"), v -> v));
    }

    /**
     * 清空收款人信息
     */
    @SuppressWarnings("unused")
    private void clearPayeeInfo(DynamicObject targetBill) {
        // Nulls the payee bank account, account form and bank fields and all receiving-bank
        // location and code fields; payee name, number, email and address are left unchanged.
        targetBill.set("payeebanknum", null);
        targetBill.set("payeeaccformid", null);
        targetBill.set("payeeacctbank", null);
        targetBill.set("payeebank", null);
        targetBill.set("payeebankname", null);
        targetBill.set("reccountry", null);
        targetBill.set("recprovince", null);
        targetBill.set("reccity", null);
        targetBill.set("recbanknumber", null);
        targetBill.set("recswiftcode", null);
        targetBill.set("recroutingnum", null);
        targetBill.set("recothercode", null);
        targetBill.set("recbankaddress", null);

    }

    /**
     * 付款渠道的默认值
     */
    private void setPaymentChannelValue(DynamicObject targetBill, DynamicObject payerAcctBank) {
        // Starts from counter unless an account exists and the settlement type is empty or the
        // collect type. In that case online banking wins when the account has it, then the bank
        // interface, then counter. For example, an account without online banking but with the
        // interface, on a bill with no settlement type, gives the bank interface value.
        String defChannel = "";
        DynamicObject settletype = targetBill.getDynamicObject("settletype");
        if (payerAcctBank != null &&
                (settletype == null || SettleMentTypeEnum.COLLECT.getValue().equals(settletype.getString("settlementtype")))) {
            // 根据账户是否开通网银、银企接口判定
            if (payerAcctBank.getBoolean("isopenbank")) {
                defChannel = PaymentChannelEnum.ONLINEBANK.getValue();
            } else if (payerAcctBank.getBoolean("issetbankinterface")) {
                defChannel = PaymentChannelEnum.BEI.getValue();
            } else {
                defChannel = PaymentChannelEnum.COUNTER.getValue();
            }
        } else {
            defChannel = PaymentChannelEnum.COUNTER.getValue();
        }
        // 付款标识类型为1且未填付款渠道时取柜台
        DynamicObject paymentIdentify = targetBill.getDynamicObject("paymentidentify");
        String paymentChannel = targetBill.getString("paymentchannel");
        // A payment identity of type 1 forces counter; because afterConvert calls this only when
        // the channel is empty, the channel check here always passes on that path.
        if (null != paymentIdentify && "1".equals(paymentIdentify.getString("type"))
                && CasHelper.isEmpty(paymentChannel)) {
            defChannel = PaymentChannelEnum.COUNTER.getValue();
        }
        // Overwrites the channel unconditionally; preserving a source channel is left to the
        // caller's guard.
        targetBill.set("paymentchannel", defChannel);
    }

    /**
     * 原币汇率表的默认值
     */
    private void setDefaultExratetable(DynamicObject targetBill, Long orgId) {
        // Any exception from the control helper is logged and swallowed, so the table is then set
        // to null.
        DynamicObject exchangeRateTable = null;
        // 汇率管控
        try {
            exchangeRateTable = SystemStatusCtrolHelper.getExrateTable(orgId);
        } catch (Exception e) {
            logger.error(e);
        }
        targetBill.set("exratetable", exchangeRateTable);
    }

    /**
     * <pre>
     * 差异付款信息设值
     * 差异币别不为空 并且是勾选差异付款的
     * </pre>
     */
    private void setDiffPayInfo(DynamicObject targetBill, Long orgId) {
        // The difference table and date are always copied from the main ones before either branch
        // runs.
        targetBill.set("dpexratetable", targetBill.get("exratetable"));
        targetBill.set("dpexratedate", targetBill.get("exratedate"));
        DynamicObject dpCurrency = targetBill.getDynamicObject("dpcurrency");
        // With difference currency enabled and a difference currency present, two rates are
        // derived: the difference rate from the difference currency to the base currency, and the
        // agreed rate from the bill currency to the difference currency. Otherwise the difference
        // fields mirror the main currency fields.
        if (targetBill.getBoolean("isdiffcur") && CasHelper.isNotEmpty(dpCurrency)) {
            BigDecimal dpExchangeRate = targetBill.getBigDecimal("dpexchangerate");
            // 为空或为一时，重新取差异汇率及其类别
            if (CasHelper.isEmpty(dpExchangeRate) || dpExchangeRate.compareTo(BigDecimal.ONE) == 0) {
                dpExchangeRate = BigDecimal.ONE;
                String dppayquotation = "0";
                DynamicObject baseCurrency = targetBill.getDynamicObject("basecurrency");
                if (CasHelper.isNotEmpty(baseCurrency)) {
                    long srcCurrencyId = dpCurrency.getLong("id");
                    long destCurrencyId = baseCurrency.getLong("id");
                    boolean isCurrencyDifferent = srcCurrencyId != destCurrencyId;
                    if (isCurrencyDifferent) {
                        Date exrateDate = targetBill.getDate("dpexratedate");
                        DynamicObject exrateTable = targetBill.getDynamicObject("dpexratetable");
                        // 获取差异币别到本位币的汇率
                        if (CasHelper.isNotEmpty(exrateTable)) {
                            Pair<String, BigDecimal> exchangeRateByTable = BaseDataHelper.getExchangeRateByTable(srcCurrencyId,
                                    destCurrencyId, orgId, exrateDate, exrateTable.getLong("id"));
                            dpExchangeRate = exchangeRateByTable.getRight();
                            dppayquotation = exchangeRateByTable.getLeft();
                        }
                    }
                }
                targetBill.set("dpexchangerate", dpExchangeRate);
                targetBill.set("dppayquotation", dppayquotation);
            }
            // Ensures a quotation type exists when a source rate other than one was kept.
            setValueIfAbsent(targetBill, "dppayquotation", "0");
            BigDecimal agreedRate = targetBill.getBigDecimal("agreedrate");
            // 为空或为一时，重新取差异约定汇率及其类别
            if (CasHelper.isEmpty(agreedRate) || agreedRate.compareTo(BigDecimal.ONE) == 0) {
                agreedRate = BigDecimal.ONE;
                String agreedquotation = "0";
                DynamicObject currency = targetBill.getDynamicObject("currency");
                if (CasHelper.isNotEmpty(currency)) {
                    long srcCurrencyId = currency.getLong("id");
                    long destCurrencyId = dpCurrency.getLong("id");
                    boolean isCurrencyDifferent = srcCurrencyId != destCurrencyId;
                    if (isCurrencyDifferent) {
                        // The main table and date are used here; they equal the difference ones
                        // copied at the top of this method.
                        Date exrateDate = targetBill.getDate("exratedate");
                        DynamicObject exrateTable = targetBill.getDynamicObject("exratetable");
                        if (CasHelper.isNotEmpty(exrateTable)) {
                            Pair<String, BigDecimal> exchangeRateByTable = BaseDataHelper.getExchangeRateByTable(srcCurrencyId,
                                    destCurrencyId, orgId, exrateDate, exrateTable.getLong("id"));
                            agreedRate = exchangeRateByTable.getRight();
                            agreedquotation = exchangeRateByTable.getLeft();
                        }
                    }
                }
                targetBill.set("agreedrate", agreedRate);
                targetBill.set("agreedquotation", agreedquotation);
            }
            setValueIfAbsent(targetBill, "agreedquotation", "0");
        }
        else {
            // 未勾选或差异币别为空时
            // 差异币别
            targetBill.set("dpcurrency", targetBill.get("currency"));
            // 差异汇率
            targetBill.set("dpexchangerate", targetBill.get("exchangerate"));
            // 差异付款类别
            targetBill.set("dppayquotation", targetBill.get("payquotation"));
            // 差异约定汇率
            targetBill.set("agreedrate", BigDecimal.ONE);
            // 差异约定汇率类别
            setValueIfAbsent(targetBill, "agreedquotation", "0");
        }
    }

    /**
     * 计算总金额、累积付款金额、本位币金额
     */
    private void calculateAmt(DynamicObject targetBill) {
        // For each row, fills empty local amounts, derives the actual amount as payable minus
        // discount when it is empty, and sums the actual and local amounts. Those sums are added
        // to the running totals, which become actpayamt and, when empty, localamt. Precision is
        // the base currency's amtprecision, or 10 without one. Example: rows with actual amounts
        // 90 and 50 give a sum of 140, and totals starting at 0 set actpayamt to 140.
        DynamicObject basecurrency = targetBill.getDynamicObject("basecurrency");
        BigDecimal exchangeRate = targetBill.getBigDecimal("exchangerate");
        String payquotation = targetBill.getString("payquotation");
        // 精度
        int round = 10;
        if (basecurrency != null) {
            round = basecurrency.getInt("amtprecision");
        }
        DynamicObjectCollection entry = targetBill.getDynamicObjectCollection("entry");
        // 存储累计的付款金额
        BigDecimal sumAmt = BigDecimal.ZERO;
        // 存储累计的本位币金额
        BigDecimal sumLocalAmt = BigDecimal.ZERO;
        for (DynamicObject rowInfo : entry) {
            // 1. 本位币金额:应付本位币金额=应付金额*汇率
            BigDecimal payAmount = rowInfo.getBigDecimal("e_payableamt");
            // 本位币金额
            BigDecimal payablelocamt = rowInfo.getBigDecimal("e_payablelocamt");
            // The local payable amount is converted only when a payable amount exists and no local
            // value came from the source.
            if (payAmount != null && CasHelper.isEmpty(payablelocamt)) {
                BigDecimal payLocAmt =
                        QuotationHelper.callToCurrency(payAmount, exchangeRate, payquotation,
                                round);
                rowInfo.set("e_payablelocamt", payLocAmt);
            }
            // 本位币折扣金额
            BigDecimal discountAmt = rowInfo.getBigDecimal("e_discountamt");
            BigDecimal discountlocamt = rowInfo.getBigDecimal("e_discountlocamt");
            if (discountAmt != null && CasHelper.isEmpty(discountlocamt)) {
                BigDecimal disLocAmt =
                        QuotationHelper.callToCurrency(discountAmt, exchangeRate, payquotation,
                                round);
                rowInfo.set("e_discountlocamt", disLocAmt);
            }
            // 实付款金额 (应付金额-折扣金额）
            BigDecimal actAmt = rowInfo.getBigDecimal("e_actamt");
            // The actual amount is derived only when both parts are present and no value is set;
            // for example, payable 100 minus discount 10 gives 90.
            if (payAmount != null && discountAmt != null &&
                    CasHelper.isEmpty(actAmt)) {
                actAmt = payAmount.subtract(discountAmt);
                rowInfo.set("e_actamt", actAmt);
            }
            // Rereads the field so a value supplied by the source, not only a derived one, counts
            // toward the sum.
            actAmt = rowInfo.getBigDecimal("e_actamt");
            sumAmt = sumAmt.add(actAmt);
            // 本次付款金额（本位币）（付款金额*汇率 四舍5入）
            BigDecimal actLocalAmt = rowInfo.getBigDecimal("e_localamt");
            if (CasHelper.isEmpty(actLocalAmt)) {
                BigDecimal actLocAmt = QuotationHelper.callToCurrency(actAmt, exchangeRate, payquotation, round);
                rowInfo.set("e_localamt", actLocAmt);
            }
            actLocalAmt = rowInfo.getBigDecimal("e_localamt");
            sumLocalAmt = sumLocalAmt.add(actLocalAmt);
            // The unsettled and unlock amounts are always overwritten with the payable amount,
            // even if the source set them.
            rowInfo.set("e_unsettledamt", payAmount);
            rowInfo.set("e_unlockamt", payAmount);
        }
        // 累计实付款金额
        actPayAmtSum = actPayAmtSum.add(sumAmt);
        // 累加本位币金额
        localAmtSum = localAmtSum.add(sumLocalAmt);
        // The actual payment total is written on every call, while the local total below is
        // written only into an empty field.
        targetBill.set("actpayamt", actPayAmtSum);
        // 此处要做一下判断如果单据有本位币金额则累计本位币金额不进行累加;
        BigDecimal localAmt = targetBill.getBigDecimal("localamt");

        // isEmpty is set for each bill, so only a bill whose localamt is empty gets the running
        // local total.
        isEmpty.set(CasHelper.isEmpty(localAmt));
        // A localamt supplied by the source is kept and the running local total is discarded for
        // this bill.
        if (isEmpty.get()) {
            targetBill.set("localamt", localAmtSum);
        }

        // 2. 差异付款
        calculateDpAmt(targetBill);
    }

    /**
     * 计算差异付款信息
     */
    private void calculateDpAmt(DynamicObject targetBill) {
        // Rounds actpayamt half-up to the bill currency's precision, converts it to the difference
        // currency with the agreed rate, converts that to the base currency with the difference
        // rate, and records the loss as localamt minus that base amount. For example, localamt 700
        // and a difference local amount of 690 give a lossamt of 10.
        DynamicObject dpcurrency = targetBill.getDynamicObject("dpcurrency");
        DynamicObject basecurrency = targetBill.getDynamicObject("basecurrency");
        DynamicObject currency = targetBill.getDynamicObject("currency");
        // 2.1. 实付金额（差异币别）
        BigDecimal actPayAmt = targetBill.getBigDecimal("actpayamt");
        // *差异约定汇率类别
        String agreedquotation = targetBill.getString("agreedquotation");
        // *差异付款汇率类别
        String dppayquotation = targetBill.getString("dppayquotation");
        if (currency != null) {
            // Half-up, e.g. 12.345 at a precision of 2 becomes 12.35.
            actPayAmt = actPayAmt.setScale(currency.getInt("amtprecision"), RoundingMode.HALF_UP);
        }
        // 本位币金额
        BigDecimal localAmt = targetBill.getBigDecimal("localamt");
        BigDecimal agreedRate = targetBill.getBigDecimal("agreedrate");
        // A zero agreed rate returns early, so dpamt, dplocalamt and lossamt keep their previous
        // values.
        if (agreedRate.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }
        BigDecimal dpAmt = BigDecimal.ZERO;
        // The difference currency's precision is used when it is known, and 10 otherwise.
        if (dpcurrency != null) {
            dpAmt = QuotationHelper.callToCurrency(actPayAmt, agreedRate, agreedquotation, dpcurrency.getInt("amtprecision"));
        }
        else {
            dpAmt = QuotationHelper.callToCurrency(actPayAmt, agreedRate, agreedquotation, 10);
        }
        // 2.2. 差异付款本位币金额 = 差异付款金额按差异汇率折算
        BigDecimal dpExchangeRate = targetBill.getBigDecimal("dpexchangerate");
        BigDecimal dpLocalAmt = BigDecimal.ZERO;
        // Uses base currency precision for the difference local amount, falling back to 10.
        if (basecurrency != null) {
            dpLocalAmt = QuotationHelper.callToCurrency(dpAmt, dpExchangeRate, dppayquotation, basecurrency.getInt("amtprecision"));
        }
        else {
            dpLocalAmt = QuotationHelper.callToCurrency(dpAmt, dpExchangeRate, dppayquotation, 10);
        }
        targetBill.set("dpamt", dpAmt);
        targetBill.set("dplocalamt", dpLocalAmt);
        targetBill.set("lossamt", localAmt.subtract(dpLocalAmt));
    }

    /**
     * <pre>
     *      付款公司的付款国家
     *      付款国家 = 付款银行.国家
     * </pre>
     */
    private void setPayCountryValue(DynamicObject targetBill,
            Map<Long, DynamicObject> finOrgInfoMap) {
        // Fills the pay country only when a payer bank is set and the country is empty, taking it
        // from the finance org info loaded for that bank id; a bank missing from the map leaves
        // the country empty.
        DynamicObject payerBank = targetBill.getDynamicObject("payerbank");
        if (payerBank != null && CasHelper.isEmpty(targetBill.getDynamicObject("paycountry"))) {
            payerBank = finOrgInfoMap.get(payerBank.getPkValue());
            if (CasHelper.isNotEmpty(payerBank)) {
                targetBill.set("paycountry", payerBank.getDynamicObject("country"));
            }
        }
    }

    /**
     * 补充收款人信息
     */
    private void supplePayeeInfo(DynamicObject targetBill, Map<Long, DynamicObject> payeeDynamicObjects,
            Map<Long, DynamicObject> addressDynamicObject) {
        // Fills payee fields from the helper's result, writing only into empty fields. When the
        // helper gives no data, it falls back to a user or org number. It finishes by deciding
        // whether the payment is to a person.
        Object payee = targetBill.get("payee");
        Object payeeType = targetBill.get("payeetype");
        // The name is captured before defaults are filled, so isPersonPay judges the name that
        // came from the source.
        String payeeName = targetBill.getString("payeename");
        String billName = targetBill.getDataEntityType().getName();
        Object payeeBankNum = targetBill.get("payeebanknum");
        DynamicObject payeeDynamicObject = payeeDynamicObjects.get(payee);
        Map<String, Object> resultMap = CasPayeeOrPayerHelper.getPayeeOrPayerInfo(payeeBankNum, payee, payeeType,
                billName, payeeDynamicObject, addressDynamicObject);
        // 应该只有客户和供应商
        if (resultMap.size() > 0) {
            Object bankaccount = resultMap.get("payeebanknum");
            Object accountname = resultMap.get("accountname");
            DynamicObject payeebank = (DynamicObject) resultMap.get("payeebank");
            // 收款银行账号
            setValueIfAbsent(targetBill, "payeebanknum", bankaccount);
            // 收款账户名称
            setValueIfAbsent(targetBill, "recaccbankname", accountname);
            // 收款邮箱
            setValueIfAbsent(targetBill, "recemail", resultMap.get("payeeemail"));
            // 收款地点
            setValueIfAbsent(targetBill, "recaddress", resultMap.get("payeeaddress"));
            // 收款编码
            setValueIfAbsent(targetBill, "payeenumber", resultMap.get("payeenumber"));
            // 收款名称
            setValueIfAbsent(targetBill, "payeename", resultMap.get("payeename"));
            if (!CasHelper.isEmpty(payeebank)) {
                // Requeries the bank through its own entity type to get country, region and
                // routing columns; the result is a flat row, so the country id is read as the
                // country.id column.
                payeebank = QueryServiceHelper.queryOne(payeebank.getDataEntityType().getName(),
                        "id,name,number,country.name,country.id,country.number,provincetxt,citytxt,union_number,swift_code,routingnum,other_code,address_eng",
                        new QFilter[]{new QFilter("id", "=", payeebank.getPkValue())});
                if (CasHelper.isNotEmpty(payeebank)) {
                    // 收款银行
                    setValueIfAbsent(targetBill, "payeebank", payeebank);
                    // 收款银行名称
                    setValueIfAbsent(targetBill, "payeebankname", payeebank.getString("name"));
                    // 收款银行国家
                    setValueIfAbsent(targetBill, "reccountry", payeebank.getLong("country.id"));
                    setValueIfAbsent(targetBill, "recprovince", payeebank.getString("provincetxt"));
                    setValueIfAbsent(targetBill, "reccity", payeebank.getString("citytxt"));
                    setValueIfAbsent(targetBill, "recbanknumber", payeebank.getString("union_number"));
                    setValueIfAbsent(targetBill, "recswiftcode", payeebank.getString("swift_code"));
                    setValueIfAbsent(targetBill, "recroutingnum", payeebank.getString("routingnum"));
                    setValueIfAbsent(targetBill, "recothercode", payeebank.getString("other_code"));
                    setValueIfAbsent(targetBill, "recbankaddress", payeebank.getString("address_eng"));
                }
            }
        }
        else {
            // 无往来户资料时取人员或组织编码
            resultMap = CasPayeeOrPayerHelper.getUserOrOrgNumber(payee, payeeType);

            // A number is written only when the user or org helper returns one.
            if (!resultMap.isEmpty()) {
                setValueIfAbsent(targetBill, "payeenumber", resultMap.get("payeenumber"));
            }
        }

        // 区分是对公还是对私
        Long payeeLong = targetBill.getLong("payee");
        String payeeTypeString = targetBill.getString("payeetype");
        // Always overwrites ispersonpay, using the payee id and type as they stand after filling.
        targetBill.set("ispersonpay",
                isPersonPay(payeeTypeString, payeeLong, payeeName, payeeDynamicObject));
    }

    /**
     * Copies the header opening org into each row's settlement org when that row has none; it is
     * called right after the opening org is filled.
     */
    private void setSettleorg(DynamicObject targetBill) {
        DynamicObjectCollection entry = targetBill.getDynamicObjectCollection("entry");
        DynamicObject openorg = targetBill.getDynamicObject("openorg");
        for (DynamicObject rowInfo : entry) {
            setValueIfAbsent(rowInfo, "settleorg", openorg);
        }
    }

    /**
     * Writes only when the current value counts as empty to CasHelper; the value written may
     * itself be null.
     */
    private void setValueIfAbsent(DynamicObject targetBill, String key, Object value) {
        if (CasHelper.isEmpty(targetBill.get(key))) {
            targetBill.set(key, value);
        }
    }

    /**
     * 付款承担方默认值：收款人为供应商时取供应商银行信息中的手续费承担方，否则为01
     */
    private void setFeePayerDefaultValue(DynamicObject targetBill, DynamicObject baseCurrency, Map<Long, DynamicObject> supplierIdMap) {
        // Defaults to 01. For a supplier payee with a known currency, payee and bank number, it
        // takes the supplier bank entry's commission bearer prefixed with 0; for example, a bearer
        // of 2 gives 02, and a missing bearer keeps 01.
        String value = "01";
        // payeetype must be non-null here because toString is called directly; payee and
        // payeebanknum have the same need on the supplier path.
        String payeeType = targetBill.get("payeetype").toString();
        if (AsstActTypeEnum.SUPPLIER.getValue().equals(payeeType)) {
            Long payeeId = Long.valueOf(targetBill.get("payee").toString());
            String payeeBankNum = targetBill.get("payeebanknum").toString();
            if (null != baseCurrency && CasHelper.isNotEmpty(payeeId) && CasHelper.isNotEmpty(payeeBankNum)) {
                // 需要去供应商收款信息中赋值
                DynamicObject supplier = supplierIdMap.get(payeeId);
                if (Objects.nonNull(supplier)) {
                    // The path reads commissionbearer through the supplier's bank entry rows as
                    // the object stores them.
                    value = Optional.ofNullable(supplier.getString("entry_bank.commissionbearer")).map(commissionbearer -> String.format("0%s", commissionbearer)).orElseGet(() -> "01");
                }
            }
        }
        targetBill.set("feepayer", value);
    }

    /**
     * <pre>
     *     将付款类型的默认收付类型填写到分录上
     * </pre>
     */
    private void fillFundflowItem(DynamicObject targetBill,
            DynamicObject defaultFundsItem) {
        // Does nothing when the payment type has no fund flow item or the bill has no entry rows;
        // rows that already have an item keep it.
        if (defaultFundsItem == null) {
            return;
        }
        DynamicObjectCollection entry = targetBill.getDynamicObjectCollection("entry");
        if (entry == null || entry.size() <= 0) {
            return;
        }
        for (DynamicObject row : entry) {
            this.setValueIfAbsent(row, "e_fundflowitem", defaultFundsItem);
        }
    }

    /**
     * 付款单是否对私付款判断
     */
    private boolean isPersonPay(String payeeType, Long payee, String payeeName, DynamicObject payeeObject) {
        // Empty type or user returns true. Supplier or customer returns false when the payee is 0
        // or the payee record's type is not 4, and true otherwise. Org returns false. Other
        // returns false only when the name is longer than 3 characters and ends with an entry of
        // PaymentBillModel.NAME_ARR. Everything else returns true, so a name of 3 characters or
        // fewer counts as a person.
        logger.info("付款单是否对私付款判断：payeeType={}，payee={},payeeName={}", new Object[] {payeeType, payee, payeeName});
        if (StringUtils.isEmpty(payeeType)) {
            // 未填收款人类型
            return true;
        }
        if ("bos_user".equals(payeeType)) {
            // 选择员工
            return true;
        }
        else if ("bd_supplier".equals(payeeType) || "bd_customer".equals(payeeType)) {
            // A payee id of 0 means a supplier or customer type was chosen without a payee.
            if (payee == 0) {
                // 选择供应商或客户时未填写收款人
                return false;
            }
            else {
                // Without a loaded payee record, the supplier or customer case falls through to
                // true.
                if (payeeObject != null) {
                    String type = payeeObject.getString("type");
                    if (!"4".equals(type)) {
                        // 往来户类型不是4时按对公处理
                        return false;
                    }
                }
            }
        }
        else if ("bos_org".equals(payeeType)) {
            // 选择内部单位
            return false;
        }
        else if ("other".equals(payeeType) && StringUtils.isNotEmpty(payeeName)
                && payeeName.length() > 3) {
            // 选择其它时收款人名称以公司关键字结尾按对公处理
            for (String name : PaymentBillModel.NAME_ARR) {
                if (payeeName.endsWith(name)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 赋值分录的业务项目及合同相关字段
     */
    private void setValueProjectAndContract(DynamicObject targetBill,
            Map<Object, DynamicObject> projectAndContractInfoMap) {
        // Only for finance payable sources, each row looks up the first detail row of its source
        // bill and copies project, contract and contract bill fields into the ones still empty;
        // rows whose source is not in the map are skipped.
        String sourType = targetBill.getString("sourcebilltype");
        DynamicObjectCollection entry = targetBill.getDynamicObjectCollection("entry");
        // 源单为财务应付单
        if ("ap_finapbill".equals(sourType)) {
            for (DynamicObject row : entry) {
                Object srcBillId = row.get("e_sourcebillid");
                DynamicObject info = projectAndContractInfoMap.get(srcBillId);
                if (!ObjectUtils.isEmpty(info)) {
                    if (CasHelper.isEmpty(row.get("project"))) {
                        row.set("project", info.get("project"));
                    }
                    if (CasHelper.isEmpty(row.get("contractnumber"))) {
                        // The row's contractnumber takes the source's e_contract value.
                        row.set("contractnumber", info.get("e_contract"));
                    }
                    if (CasHelper.isEmpty(row.get("conbillentity"))) {
                        row.set("conbillentity", info.get("e_conbillentity"));
                    }
                    if (CasHelper.isEmpty(row.get("conbillnumber"))) {
                        row.set("conbillnumber", info.get("e_conbillnumber"));
                    }
                    if (CasHelper.isEmpty(row.get("conbillid"))) {
                        row.set("conbillid", info.get("e_conbillid"));
                    }
                }
            }
        }
    }

    /**
     * Loads an app parameter for the org under the accounting view from the parameter cache. The
     * result is 1 when the parameter is absent, and a stored value that is not an integer makes
     * parseInt throw.
     */
    private static int getApParam(Object orgPk, String param) {
        int result = 1;
        AppParam appParam = new AppParam("+HKZHSKFXOX", Long.parseLong(orgPk.toString()));
        appParam.setViewType(OrgViewTypeEnum.IS_ACCOUNTING.getViewType());
        Object settleParam = SystemParamServiceHelper.loadAppParameterFromCache(appParam, param);
        if (settleParam != null) {
            result = Integer.parseInt(settleParam.toString());
        }
        return result;
    }
}
