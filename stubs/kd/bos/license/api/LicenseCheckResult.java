// Stand-in of the host platform's API (not the real platform): the answer of a licence check, which never grants one.
package kd.bos.license.api;

public class LicenseCheckResult {

    public boolean getHasLicense() {
        return false;
    }
}
