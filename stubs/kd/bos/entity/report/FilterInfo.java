// Stand-in of the host platform's API (not the real platform): the filter items of a report query.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

public class FilterInfo {

    private final List<FilterItemInfo> filterItems = new ArrayList<>();

    public void addFilterItem(String propName, Object value) {
        addFilterItem(propName, value, "=");
    }

    public void addFilterItem(String propName, Object value, String compareType) {
        filterItems.add(new FilterItemInfo(propName, value, compareType));
    }

    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }
}
