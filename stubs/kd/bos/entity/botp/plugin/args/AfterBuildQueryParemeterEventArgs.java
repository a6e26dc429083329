// Stand-in of the host platform's API (not the real platform): the filters of the source query of a conversion.
package kd.bos.entity.botp.plugin.args;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class AfterBuildQueryParemeterEventArgs {

    private final List<QFilter> qFilters;

    public AfterBuildQueryParemeterEventArgs(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
