// Stand-in of the host platform's API (not the real platform): gives stderr loggers named by class.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> cls) {
        return new Log(cls.getName());
    }
}
