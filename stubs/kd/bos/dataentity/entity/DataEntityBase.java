// Stand-in of the host platform's API (not the real platform): base of a data entity, with its primary key and type.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public abstract class DataEntityBase {

    public abstract Object getPkValue();

    public abstract DynamicObjectType getDataEntityType();
}
