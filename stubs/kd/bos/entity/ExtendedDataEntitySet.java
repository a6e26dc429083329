// Stand-in of the host platform's API (not the real platform): records grouped by entity key.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntitySet {

    private final Map<String, List<ExtendedDataEntity>> entities = new LinkedHashMap<>();

    public void add(String entityKey, DynamicObject dataEntity) {
        entities.computeIfAbsent(entityKey, k -> new ArrayList<>()).add(new ExtendedDataEntity(dataEntity));
    }

    /**
     * The records added under the key, in order; an empty array when none.
     */
    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        return entities.getOrDefault(entityKey, new ArrayList<>()).toArray(new ExtendedDataEntity[0]);
    }
}
