/*
 * Helpers called while the shell starts up. createInstance turns parsed Arguments into a client
 * configuration, prompting on the console for a user or keystore password, and starts an embedded
 * engine when one is not yet running. createSession uses that instance for a session with the
 * given timeouts and can register a secret store on it, and createAnalyst builds on the session.
 * Truststore and keystore paths are set as JVM-wide system properties. The print helpers write the
 * banner and hints, wrapping text in ANSI styling except on Windows.
 */
package oracle.pgx.jshell;

import java.io.Console;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import oracle.pgx.api.Analyst;
import oracle.pgx.api.Pgx;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.ServerInstance;
import oracle.pgx.common.VersionInfo;
import oracle.pgx.common.util.AuthCertUtils;
import oracle.pgx.common.util.StringUtils;
import oracle.pgx.common.util.SystemUtils;
import oracle.pgx.common.util.Versions;
import oracle.pgx.config.ClientConfigBuilder;
import oracle.pgx.config.InteractionMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {
    /**
     * Logs under Shell's logger name, not under Utils.
     */
    private static final Logger LOG = LoggerFactory.getLogger(Shell.class);

    /**
     * Parts of ANSI SGR sequences of the form ESC [ code m; the bold command first resets the
     * style and then sets bold.
     */
    private static final String ESC = "\033";
    private static final String RED = "31";
    private static final String BOLD = "1";
    private static final String RESET = "0";
    private static final String RED_COMMAND = ESC + "[" + RED + "m";
    private static final String BOLD_COMMAND = ESC + "[" + RESET + ";" + BOLD + "m";
    private static final String RESET_COMMAND = ESC + "[" + RESET + "m";


    /**
     * Username login takes precedence. The truststore and keystore options are only looked at when
     * no username is given. The truststore and keystore paths are set as JVM-wide system
     * properties, so they affect every later TLS connection in the process.
     */
    public static ServerInstance createInstance(Arguments arguments)
            throws ExecutionException, InterruptedException, IOException {

        // Stays null when there is neither a username nor a keystore; a keystore password also
        // becomes the client password through setPassword.
        String password = null;
        if (arguments.username != null) {
            char[] passwordArray = getUsernamePassword(arguments.username);
            password = passwordArray != null ? new String(passwordArray) : null;
        } else {
            if (StringUtils.isNotEmpty(arguments.truststore)) {
                System.setProperty("javax.net.ssl.trustStore", arguments.truststore);
            }
            if (StringUtils.isNotEmpty(arguments.keystore)) {
                System.setProperty("javax.net.ssl.keyStore", arguments.keystore);
                char[] passwordArray = getKeyStorePassword(arguments.keystore);
                password = passwordArray != null ? new String(passwordArray) : null;
            }
        }

        // Upper-casing maps the user's spelling to enum constant names, e.g. async_polling becomes
        // ASYNC_POLLING; a name with no constant throws IllegalArgumentException before any
        // connection is made.
        ClientConfigBuilder builder = ClientConfigBuilder.forBaseUrl(arguments.baseUrl)
                                                         .setUsername(arguments.username)
                                                         .setPrefetchSize(arguments.prefetchSize)
                                                         .setUploadBatchSize(arguments.uploadBatchSize)
                                                         .setRemoteFutureTimeout(arguments.remoteFutureTimoutMillis)
                                                         .setRemoteFuturePendingRetryInterval(
                                                                 arguments.pendingRetryIntervalMillis)
            .setEnableCctrace(arguments.cctrace)
            .setMaxClientHttpConnections(arguments.maxConnections)
            .setClientServerInteractionMode(
                    InteractionMode.valueOf(arguments.interactionMode.toUpperCase()))
            .setPassword(password);

        ServerInstance instance = Pgx.getInstance(builder.build());

        // A remote instance, or an embedded one whose engine already runs, is returned as is. The
        // config stream is closed by try-with-resources once startEngine returns.
        if (instance.isEmbeddedInstance() && !instance.isEngineRunning()) {
            if (arguments.pgxConf != null) {
                try (InputStream is = new FileInputStream(arguments.pgxConf)) {
                    instance.startEngine(is);
                }
            } else {
                instance.startEngine();
            }
        }

        return instance;
    }

    /**
     * Does nothing when the JVM has no interactive console, e.g. when input or output is
     * redirected.
     */
    private static void printLineToConsole(String message) {
        Console console = System.console();
        if (console != null) {
            console.printf("%s\n", message);
        }
    }

    /**
     * Any failure while checking the keystore is wrapped in IllegalArgumentException naming the
     * keystore path.
     */
    private static char[] getKeyStorePassword(String keystore) throws ExecutionException {
        try {
            return AuthCertUtils.checkJksKeystorePassword(keystore, AuthCertUtils.getSystemConsole(), true);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot open keystore " + keystore, e);
        }
    }

    /**
     * Only UnsupportedOperationException is handled: it is logged, echoed to the console if there
     * is one, and rethrown as ExecutionException; other exceptions pass through.
     */
    private static char[] getUsernamePassword(String username) throws ExecutionException {
        try {
            return AuthCertUtils.promptUserForPassword(
                "enter password for user " + username + " (press Enter for no password)",
                AuthCertUtils.getSystemConsole()
            );
        } catch (UnsupportedOperationException e) {
            LOG.error(e.getMessage());
            String message = "cannot authenticate user " + username;
            printLineToConsole(message);
            throw new ExecutionException(message, e);
        }
    }

    public static PgxSession createSession(ServerInstance instance, Arguments arguments)
            throws ExecutionException, InterruptedException
    {
        // Both timeouts may be null and are read as seconds.
        PgxSession session = instance.createSession("pgxShell", arguments.idleTimeoutSecs, arguments.taskTimeoutSecs, TimeUnit.SECONDS);
        String secretStore = arguments.secretStore;
        if (secretStore != null) {
            // Prompts for the secret store password after the session already exists. A failure
            // there closes the session and throws IllegalArgumentException.
            try {
                session.registerKeystore(secretStore, getKeyStorePassword(secretStore));
            } catch (Exception e) {
                session.close();
                throw e;
            }
        }
        return session;
    }

    public static Analyst createAnalyst(PgxSession session) {
        return session.createAnalyst();
    }

    /**
     * The shell's own version is always printed. Server details need a non-null instance, and any
     * failure while fetching them is only logged as a warning, so the banner never stops startup.
     */
    public static void printVersionBanner(ServerInstance instance) {
        // print current version
        System.out.println(red("PGX Shell ") + Versions.getVersionOf(Shell.class));
        if (instance != null) {
            try {
                VersionInfo versionInfo = instance.getVersion();
                String releaseVersion = versionInfo.getReleaseVersion();
                String serverType = versionInfo.getServerType().toUpperCase();
                String serverInfo = red("PGX server version: ") + releaseVersion + red(" type: ")
                        + serverType;
                if (instance.isEmbeddedInstance()) {
                    serverInfo = serverInfo + red(" running in embedded mode.");
                }
                // The newline sits inside the red text, so the API version starts a second line.
                serverInfo = serverInfo + red("\nPGX server API version: ") + versionInfo.getApiVersion();
                System.out.println(serverInfo);
                System.out.println(red("PGQL version: ") + versionInfo.getPgqlVersion());
            } catch (Exception e) {
                LOG.warn("Could not retrieve version info from server", e);
            }
        }
    }


    public static void printHelpInfo() {
        System.out.println("For an introduction type: " + bold("/help intro"));
    }


    public static void printAvailableVariables() {
        String instance = bold("instance");
        String session = bold("session");
        String analyst = bold("analyst");
        System.out.println("Variables " + instance + ", " + session +", and " + analyst + " ready to use.");
    }

    /**
     * Colorize the given text in red.
     * @param text The text to colorize.
     * @return The colorized text.
     */
    public static String red(String text){
        // On Windows the text comes back unchanged, without escape codes; bold does the same.
        if (SystemUtils.IS_OS_WINDOWS) {
            return text;
        }
        return RED_COMMAND + text + RESET_COMMAND;
    }

    /**
     * Set the font weight of the given text to be bold.
     * @param text The text to set the font weight to be bold.
     * @return The bold highlighted text.
     */
    public static String bold(String text) {
        if (SystemUtils.IS_OS_WINDOWS) {
            return text;
        }
        return BOLD_COMMAND + text + RESET_COMMAND;
    }


    /**
     * Returns an array of strings split at whitespace characters.
     * @param args A string to be split.
     * @return An array of substring containing the arguments, split at the whitespace characters.
     */
    public static String[] splitArgs(String args) {
        // The empty string gets its own case because "".split returns one empty element. A leading
        // space still yields a leading empty element: " a b" gives "", "a", "b", while trailing
        // whitespace leaves nothing extra.
        String[] argsArray;
        if (args.length() == 0) {
            argsArray = new String[0];
        } else {
            argsArray = args.split("\\s+");
        }
        return argsArray;
    }
}
