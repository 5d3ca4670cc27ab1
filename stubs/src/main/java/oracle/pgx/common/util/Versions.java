// Stand-in for the engine's client library, which can't be had here (see the README).
package oracle.pgx.common.util;

public final class Versions {

    private Versions() {
    }

    /**
     * @return the Implementation-Version of the jar that holds the given class, or null when the
     * class is not loaded from a jar with one
     */
    public static String getVersionOf(Class<?> clazz) {
        return clazz.getPackage().getImplementationVersion();
    }
}
