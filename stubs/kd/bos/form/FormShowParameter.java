// Stand-in of the host platform's API (not the real platform): what a plug-in asks to show: form id, open style, custom params, close callback.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {

    private String formId;

    private final OpenStyle openStyle = new OpenStyle();

    private Map<String, Object> customParams = new HashMap<>();

    private boolean showTitle = true;

    private CloseCallBack closeCallBack;

    private String caption;

    private boolean hasRight;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }
}
