// Stand-in of the host platform's API (not the real platform): a licence server that refuses every check and reports product version 1.0.
package kd.bos.servicehelper.license;

import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {

    /**
     * No licence is held here, for any app, business object or user.
     */
    public static LicenseCheckResult checkByAppAndBizObj(String appId, String bizObj, Long userId) {
        return new LicenseCheckResult();
    }

    public static String getProductVersion() {
        return "1.0";
    }
}
