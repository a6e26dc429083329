// Stand-in of the host platform's API (not the real platform): the text cache of one page.
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);
}
