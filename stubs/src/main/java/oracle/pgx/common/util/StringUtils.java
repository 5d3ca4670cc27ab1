// Stand-in for the engine's client library, which can't be had here (see the README).
package oracle.pgx.common.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
