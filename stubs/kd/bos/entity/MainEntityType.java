// Stand-in of the host platform's API (not the real platform): the type of a main entity, with its table alias and DB route key.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    private String alias;
    private String dbRouteKey;

    public MainEntityType(String name) {
        super(name);
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }
}
