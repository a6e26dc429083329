// Stand-in of the host platform's API (not the real platform): how a form is opened.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage,
    Modal
}
