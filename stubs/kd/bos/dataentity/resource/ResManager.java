// Stand-in of the host platform's API (not the real platform): localized texts, here the given text itself.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String id, String project, Object... args) {
        return text;
    }
}
