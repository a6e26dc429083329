package kd.bos.ext.fi.ai;

import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * Parameters read by voucher generation.
 */
public class DapBuildVoucherCommonUtil {

    /**
     * App id of the general ledger.
     */
    private static final String GL_APP_ID = "83bfebc8000017ac";

    private DapBuildVoucherCommonUtil() {
    }

    /**
     * Whether the general ledger's "enablebizvouchersystem" parameter is on for the org: true only
     * when its value is Boolean true or the text "true".
     */
    public static Boolean getEnableBizVoucherSystemParam(long orgId) {
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(new AppParam(GL_APP_ID, orgId),
                "enablebizvouchersystem");
        return Boolean.TRUE.equals(value) || "true".equals(value);
    }
}
