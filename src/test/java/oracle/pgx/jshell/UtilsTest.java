/*
 * Drives Utils, which turns parsed Arguments into a ServerInstance, a PgxSession and an Analyst.
 * The library here keeps what it is given and shows it in toString, so the tests check that text.
 * They cover an embedded engine with and without a config file, the client options of a remote
 * instance, session timeouts and a secret store, the trust and key store system properties, and a
 * username with no console, plus the text helpers scripts use.
 */
package oracle.pgx.jshell;

import static oracle.pgx.jshell.ArgumentsTest.parse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.ExecutionException;

import oracle.pgx.api.PgxSession;
import oracle.pgx.api.ServerInstance;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilsTest {

    @TempDir
    Path dir;

    @Test
    void embeddedInstanceStartsTheEngineWithAndWithoutAConfig() throws Exception {
        // No options means no base URL, so an embedded instance whose engine has been started is
        // expected.
        ServerInstance plain = Utils.createInstance(parse());
        assertTrue(plain.isEmbeddedInstance());
        assertTrue(plain.isEngineRunning());

        // The text of the file given with -c must show up in the instance, which shows it was
        // passed on when the engine was started.
        Path conf = Files.writeString(dir.resolve("pgx.conf"), "{\"max_threads\": 2}");
        ServerInstance configured = Utils.createInstance(parse("-c", conf.toString()));
        assertTrue(configured.isEngineRunning());
        assertTrue(configured.toString().contains("{\"max_threads\": 2}"), configured.toString());
    }

    @Test
    void remoteInstanceGetsTheClientOptions() throws Exception {
        // Each numeric option gets its own value, 7 to 11, so a value that lands in the wrong
        // config field shows up in the toString check.
        ServerInstance instance = Utils.createInstance(parse("-b", "http://localhost:7007", "--prefetch_size", "7",
                "--upload_batch_size", "8", "--remote_future_timeout", "9", "--pending_retry_interval", "10",
                "--max_client_http_connections", "11", "--client_server_interaction_mode", "blocking", "--cctrace"));

        assertFalse(instance.isEmbeddedInstance());
        // A remote instance has no local engine, so nothing is started.
        assertFalse(instance.isEngineRunning());
        String shown = instance.toString();
        for (String value : new String[] {"base_url=http://localhost:7007", "prefetch_size=7", "upload_batch_size=8",
                "remote_future_timeout=9", "remote_future_pending_retry_interval=10", "max_client_http_connections=11",
                "enable_cctrace=true", "client_server_interaction_mode=BLOCKING"}) {
            assertTrue(shown.contains(value), value + " in " + shown);
        }
        assertThrows(IllegalArgumentException.class,
                () -> Utils.createInstance(parse("-b", "http://localhost:7007", "--client_server_interaction_mode", "eager")));
    }

    @Test
    void sessionGetsTheTimeoutsAndTheSecretStore() throws Exception {
        Path store = dir.resolve("secrets.jks");
        // An empty JKS keystore saved with an empty password, so it opens without a password being
        // typed in.
        KeyStore keyStore = KeyStore.getInstance("JKS");
        keyStore.load(null, null);
        try (OutputStream out = Files.newOutputStream(store)) {
            keyStore.store(out, new char[0]);
        }
        Arguments arguments = parse("--idle_timeout", "30", "--secret_store", store.toString());

        PgxSession session = Utils.createSession(Utils.createInstance(arguments), arguments);

        // The idle timeout of 30 shows in seconds, the unset task timeout as the server default,
        // and the secret store path as registered with the session.
        assertEquals("PgxSession[pgxShell, idle timeout: 30 seconds, task timeout: server default, keystores: ["
                + store + "]]", session.toString());
        assertTrue(Utils.createAnalyst(session).toString().contains("pgxShell"));
    }

    @Test
    void storePathsAreHandedOnAndAKeystoreFailureNamesIt() throws Exception {
        // A plain text file in place of a keystore, so opening it fails.
        Path notAKeystore = Files.writeString(dir.resolve("ks"), "not a keystore");

        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> Utils.createInstance(parse("-T", "trust.jks", "-k", notAKeystore.toString())));

        assertEquals("cannot open keystore " + notAKeystore, e.getMessage());
        // Both properties were set even though opening the keystore failed. clearProperty returns
        // the old value and removes it, so these JVM-wide settings do not reach other tests.
        assertEquals("trust.jks", System.clearProperty("javax.net.ssl.trustStore"));
        assertEquals(notAKeystore.toString(), System.clearProperty("javax.net.ssl.keyStore"));
    }

    @Test
    void usernameWithoutAConsoleCannotAuthenticate() {
        // With -u, a password must be read, but the test JVM has no console; createInstance is
        // expected to report this as an ExecutionException naming the user.
        ExecutionException e = assertThrows(ExecutionException.class, () -> Utils.createInstance(parse("-u", "bob")));
        assertEquals("cannot authenticate user bob", e.getMessage());
    }

    @Test
    void helpersForScripts() {
        // ANSI escapes: 31 turns text red, 0;1 resets and then sets bold, and the trailing 0
        // resets again.
        assertEquals("\033[31mx\033[0m", Utils.red("x"));
        assertEquals("\033[0;1mx\033[0m", Utils.bold("x"));
        assertEquals(0, Utils.splitArgs("").length);
        // Runs of spaces and tabs separate words, and empty input gives an empty array, not one
        // empty word.
        assertEquals(java.util.List.of("a", "b"), java.util.List.of(Utils.splitArgs("a \t b")));
    }
}
