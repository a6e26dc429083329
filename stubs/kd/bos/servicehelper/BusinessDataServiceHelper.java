// Stand-in of the host platform's API (not the real platform): loads records of the in-memory store (fields are ignored).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BusinessDataServiceHelper {

    /** The stored records of the entity that pass every filter; null filters are skipped. */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return find(entity, filters).toArray(new DynamicObject[0]);
    }

    /** The stored records with the given pks, in their order; null and missing pks are skipped. */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> result = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject obj = pk == null ? null : loadSingle(pk, type.getName());
            if (obj != null && !result.contains(obj)) {
                result.add(obj);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> found = find(entity, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject loadSingleFromCache(String entity, String fields, QFilter[] filters) {
        return loadSingle(entity, fields, filters);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity, String fields) {
        return loadSingle(pk, entity);
    }

    /** The stored record with the pk, or null. */
    public static DynamicObject loadSingle(Object pk, String entity) {
        return loadSingle(entity, "id", new QFilter("id", "=", pk).toArray());
    }

    static List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject obj : SaveServiceHelper.records(entity)) {
            boolean passed = true;
            if (filters != null) {
                for (QFilter filter : filters) {
                    if (filter != null && !filter.test(obj)) {
                        passed = false;
                        break;
                    }
                }
            }
            if (passed) {
                result.add(obj);
            }
        }
        return result;
    }
}
