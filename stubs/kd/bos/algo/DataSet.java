// Stand-in of the host platform's API (not the real platform): rows of a query, iterated once or more, closed after use.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface DataSet extends Iterable<Row>, AutoCloseable {

    @Override
    void close();

    /** Stand-in helper: a DataSet of the given rows; a field is found by its name, else ignoring case. */
    static DataSet of(List<Map<String, Object>> rows) {
        List<Row> list = new ArrayList<>();
        for (Map<String, Object> values : rows) {
            list.add(field -> {
                if (values.containsKey(field)) {
                    return values.get(field);
                }
                for (Map.Entry<String, Object> e : values.entrySet()) {
                    if (e.getKey().equalsIgnoreCase(field)) {
                        return e.getValue();
                    }
                }
                return null;
            });
        }
        return new DataSet() {
            @Override
            public Iterator<Row> iterator() {
                return list.iterator();
            }

            @Override
            public void close() {
            }
        };
    }
}
