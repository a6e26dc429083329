// Stand-in of the host platform's API (not the real platform): the data of a page, read by field key.
package kd.bos.entity.datamodel;

public interface IDataModel {

    Object getValue(String key);
}
