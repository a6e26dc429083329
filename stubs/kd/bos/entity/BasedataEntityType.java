// Stand-in of the host platform's API (not the real platform): the type of a basedata entity, whose number field is "number".
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {

    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNumberProperty() {
        return "number";
    }
}
