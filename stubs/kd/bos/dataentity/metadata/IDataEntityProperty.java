// Stand-in of the host platform's API (not the real platform): a property of an entity type, read from a record.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    Object getValue(Object dataEntity);
}
