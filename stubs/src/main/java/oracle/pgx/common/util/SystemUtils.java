// Stand-in for the engine's client library, which can't be had here (see the README).
package oracle.pgx.common.util;

public final class SystemUtils {

    public static final boolean IS_OS_WINDOWS = System.getProperty("os.name", "").startsWith("Windows");

    private SystemUtils() {
    }
}
