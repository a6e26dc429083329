// Stand-in of the host platform's API (not the real platform): the type of a Java bean entity, carrying its class.
package kd.bos.dataentity.metadata.clr;

public class DataEntityType {

    private final Class<?> javaType;

    public DataEntityType(Class<?> javaType) {
        this.javaType = javaType;
    }

    public Class<?> getJavaType() {
        return javaType;
    }
}
