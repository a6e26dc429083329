// Stand-in of the host platform's API (not the real platform): names the class and action that handle the close of a shown form.
package kd.bos.form;

public class CloseCallBack {

    private final String className;

    private final String actionId;

    public CloseCallBack(String className, String actionId) {
        this.className = className;
        this.actionId = actionId;
    }

    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }
}
