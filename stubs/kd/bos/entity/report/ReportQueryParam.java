// Stand-in of the host platform's API (not the real platform): the query of a report.
package kd.bos.entity.report;

public class ReportQueryParam {

    private FilterInfo filter;

    public FilterInfo getFilter() {
        return filter;
    }

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }
}
