// Stand-in of the host platform's API (not the real platform): a handler of the close of a shown form.
package kd.bos.form;

import kd.bos.form.events.ClosedCallBackEvent;

public interface ICloseCallBack {

    void closedCallBack(ClosedCallBackEvent evt);
}
