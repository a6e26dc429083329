// Stand-in of the host platform's API (not the real platform): flat rows of the selected fields of stored records.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * One row (type "PlainObject") per record passing the filters, a key per selected field as
     * written; a reference gives its pk. Fields of a collection give one row per row of it.
     */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        DynamicObjectType rowType = new DynamicObjectType("PlainObject");
        DynamicObjectCollection result = new DynamicObjectCollection(rowType);
        for (Map<String, Object> values : rows(entity, fields, filters)) {
            DynamicObject row = new DynamicObject(rowType);
            values.forEach(row::set);
            result.add(row);
        }
        return result;
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, entity) != null;
    }

    /** The pks of the records passing the filters, in store order (orderBy is not applied); top > 0 limits them. */
    public static List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int top) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject obj : BusinessDataServiceHelper.find(entity, filters)) {
            if (top > 0 && pks.size() >= top) {
                break;
            }
            pks.add(obj.getPkValue());
        }
        return pks;
    }

    /** The rows of query as a DataSet (orderBy is not applied). */
    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters,
            String orderBy) {
        return DataSet.of(rows(entity, fields, filters));
    }

    private static List<Map<String, Object>> rows(String entity, String fields, QFilter[] filters) {
        List<String> names = new ArrayList<>();
        for (String name : fields.split(",")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        List<DynamicObject> records = BusinessDataServiceHelper.find(entity, filters);
        String collection = collectionOf(records, names);
        String prefix = collection + ".";
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject record : records) {
            Object entries = collection == null ? null : record.get(collection);
            List<DynamicObject> entryRows = new ArrayList<>();
            if (entries instanceof DynamicObjectCollection) {
                entryRows.addAll((DynamicObjectCollection) entries);
            }
            if (entryRows.isEmpty()) {
                // A record without rows still gives one row, with nulls for the collection's fields.
                entryRows.add(null);
            }
            for (DynamicObject entryRow : entryRows) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String name : names) {
                    if (collection != null && name.startsWith(prefix)) {
                        row.put(name, entryRow == null ? null : valueOf(entryRow, name.substring(prefix.length())));
                    } else {
                        row.put(name, valueOf(record, name));
                    }
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** The first segment of a selected path that holds a collection in some record, or null. */
    private static String collectionOf(List<DynamicObject> records, List<String> names) {
        for (String name : names) {
            int dot = name.indexOf('.');
            if (dot <= 0) {
                continue;
            }
            String head = name.substring(0, dot);
            for (DynamicObject record : records) {
                if (record.get(head) instanceof DynamicObjectCollection) {
                    return head;
                }
            }
        }
        return null;
    }

    private static Object valueOf(DynamicObject obj, String path) {
        Object v = obj.get(path);
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }
}
