// Stand-in of the host platform's API (not the real platform): a logger that writes to stderr.
package kd.bos.logging;

public class Log {

    private final String name;

    public Log(String name) {
        this.name = name;
    }

    public void info(String msg) {
        write("INFO", msg, null);
    }

    /**
     * Each "{}" in the pattern takes the next argument, in order.
     */
    public void info(String pattern, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int i = 0;
        int at;
        while (args != null && i < args.length && (at = pattern.indexOf("{}", from)) >= 0) {
            sb.append(pattern, from, at).append(args[i++]);
            from = at + 2;
        }
        write("INFO", sb.append(pattern.substring(from)).toString(), null);
    }

    public void error(String msg) {
        write("ERROR", msg, null);
    }

    public void error(Throwable t) {
        write("ERROR", String.valueOf(t), t);
    }

    public void error(String msg, Throwable t) {
        write("ERROR", msg, t);
    }

    private void write(String level, String msg, Throwable t) {
        System.err.println("[" + level + "] " + name + ": " + msg);
        if (t != null) {
            t.printStackTrace(System.err);
        }
    }
}
