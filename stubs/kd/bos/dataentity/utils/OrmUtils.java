// Stand-in of the host platform's API (not the real platform): the entity type of a Java bean class.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.clr.DataEntityType;

public class OrmUtils {

    public static DataEntityType getDataEntityType(Class<?> type) {
        return new DataEntityType(type);
    }
}
