// Stand-in of the host platform's API (not the real platform): what to show as a report, with its query.
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;

public class ReportShowParameter extends FormShowParameter {

    private ReportQueryParam queryParam;

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }
}
