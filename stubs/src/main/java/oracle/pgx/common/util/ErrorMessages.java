// Stand-in for the engine's client library, which can't be had here (see the README).
package oracle.pgx.common.util;

import java.util.ResourceBundle;

/**
 * Looks messages up by key in the bundle oracle/pgx/common/util/messages.properties.
 */
public final class ErrorMessages {

    private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("oracle.pgx.common.util.messages");

    private ErrorMessages() {
    }

    public static String getMessage(String key) {
        return MESSAGES.getString(key);
    }
}
