// Stand-in of the host platform's API (not the real platform): the data of a bill page, with its primary key.
package kd.bos.entity.datamodel;

public interface IBillModel extends IDataModel {

    Object getPKValue();
}
