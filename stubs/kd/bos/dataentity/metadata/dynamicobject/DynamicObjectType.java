// Stand-in of the host platform's API (not the real platform): the type of a record, known by its name.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Every name gives a property; it reads the record's value of that name. */
    public IDataEntityProperty findProperty(String propertyName) {
        return new IDataEntityProperty() {
            @Override
            public String getName() {
                return propertyName;
            }

            @Override
            public Object getValue(Object dataEntity) {
                return dataEntity instanceof DynamicObject ? ((DynamicObject) dataEntity).get(propertyName) : null;
            }
        };
    }

    @Override
    public String toString() {
        return name;
    }
}
