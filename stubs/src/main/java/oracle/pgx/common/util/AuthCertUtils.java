// Stand-in for the engine's client library, which can't be had here (see the README).
package oracle.pgx.common.util;

import java.io.Console;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

public final class AuthCertUtils {

    private AuthCertUtils() {
    }

    public static Console getSystemConsole() {
        return System.console();
    }

    /**
     * @throws UnsupportedOperationException when there is no console to read the password from
     */
    public static char[] promptUserForPassword(String message, Console console) {
        if (console == null) {
            throw new UnsupportedOperationException("no console to read the password from");
        }
        return console.readPassword("%s: ", message);
    }

    /**
     * Opens the JKS keystore first with an empty password, then, if askOnFailure is set, with one
     * asked on the console.
     *
     * @return the password that opened the keystore
     */
    public static char[] checkJksKeystorePassword(String path, Console console, boolean askOnFailure)
            throws IOException, GeneralSecurityException {
        char[] password = new char[0];
        try {
            openJksKeystore(path, password);
        } catch (IOException e) {
            if (!askOnFailure) {
                throw e;
            }
            password = promptUserForPassword("enter password for keystore " + path, console);
            openJksKeystore(path, password);
        }
        return password;
    }

    /**
     * A wrong password fails with an IOException. A PKCS12 keystore opens too.
     */
    public static void openJksKeystore(String path, char[] password) throws IOException, GeneralSecurityException {
        try (InputStream in = new FileInputStream(path)) {
            KeyStore.getInstance("JKS").load(in, password);
        }
    }
}
