/*
 * Stand-in for the host platform's log factory: errors go to standard error, other lines are
 * written only when the system property "kd.log.info" is true.
 */
package kd.bos.logging;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> owner) {
        String name = owner.getSimpleName();
        return new Log() {
            @Override
            public void info(String format, Object... args) {
                // Info lines appear only when the system property kd.log.info is true; a real
                // logger decides this by its configured level.
                if (Boolean.getBoolean("kd.log.info")) {
                    System.err.println("INFO " + name + " " + fill(format, args));
                }
            }

            @Override
            public void error(String message, Throwable error) {
                // Only the error's text is printed here, with no stack trace, unlike a real
                // logger.
                System.err.println("ERROR " + name + " " + message + " " + error);
            }

            @Override
            public void error(String format, Object... args) {
                System.err.println("ERROR " + name + " " + fill(format, args));
            }
        };
    }

    private static String fill(String format, Object... args) {
        StringBuilder text = new StringBuilder(String.valueOf(format));
        int at = 0;
        for (Object arg : args) {
            at = text.indexOf("{}", at);
            if (at < 0) {
                break;
            }
            String value = String.valueOf(arg);
            text.replace(at, at + 2, value);
            at += value.length();
        }
        return text.toString();
    }
}
