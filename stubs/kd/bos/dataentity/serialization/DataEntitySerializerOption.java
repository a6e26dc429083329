// Stand-in of the host platform's API (not the real platform): options of the entity serializer.
package kd.bos.dataentity.serialization;

public class DataEntitySerializerOption {

    private boolean includeComplexProperty;

    public void setIncludeComplexProperty(boolean includeComplexProperty) {
        this.includeComplexProperty = includeComplexProperty;
    }
}
