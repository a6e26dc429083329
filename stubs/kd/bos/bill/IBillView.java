// Stand-in of the host platform's API (not the real platform): a bill page.
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {
}
