/*
 * Stand-in for the host platform's logger.
 */
package kd.bos.logging;

public interface Log {

    void info(String format, Object... args);

    void error(String message, Throwable error);

    void error(String format, Object... args);
}
