/*
 * Declares the shell's command-line options with argparse4j and copies the parsed values onto the
 * public fields of a new Arguments object. parseArgs registers every option on the caller's
 * parser. The parser then fills each field whose @Arg dest matches an option's destination; a bare
 * @Arg uses the field's own name. Argument groups only arrange the help output and do not limit
 * which options are accepted. The client tuning options take their defaults from ClientConfig
 * fields, and the password option ends the process instead of storing anything.
 */
package oracle.pgx.jshell;

import static net.sourceforge.argparse4j.impl.Arguments.fileType;
import static net.sourceforge.argparse4j.impl.Arguments.storeTrue;

import java.io.File;
import java.util.Map;

import net.sourceforge.argparse4j.annotation.Arg;
import net.sourceforge.argparse4j.inf.Argument;
import net.sourceforge.argparse4j.inf.ArgumentAction;
import net.sourceforge.argparse4j.inf.ArgumentGroup;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.inf.ArgumentParserException;

import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.common.util.Versions;
import oracle.pgx.config.ClientConfig;

public class Arguments {


    public static final String BASE_URL = ClientConfig.Field.BASE_URL.toKey();
    public static final String TRUSTSTORE = ClientConfig.Field.TRUSTSTORE.toKey();
    public static final String KEYSTORE = ClientConfig.Field.KEYSTORE.toKey();
    public static final String NO_BANNER = "no_banner";

    /**
     * Bound by field name from --version; storeTrue leaves it false unless the flag is present,
     * and Shell then prints the version instead of starting JShell.
     */
    @Arg
    public boolean version;

    /**
     * Boxed so an absent flag leaves null, since no default is set; createSession passes the null
     * straight to session creation, the case the help text describes as using the server default.
     */
    @Arg(dest = "idle_timeout")
    public Long idleTimeoutSecs;

    @Arg(dest = "task_timeout")
    public Long taskTimeoutSecs;

    @Arg(dest = "base_url")
    public String baseUrl;

    /**
     * A non-null value, even an empty one, makes createInstance prompt for a password and skip the
     * truststore and keystore options; Shell rejects it together with a non-empty keystore.
     */
    @Arg(dest = "username")
    public String username;

    /**
     * Checked at parse time to be a readable regular file; createInstance reads it only when it
     * starts an embedded engine that is not yet running.
     */
    @Arg(dest = "pgx_conf")
    public File pgxConf;

    /**
     * Primitive like the other client tuning ints below: parseArgs gives each one a ClientConfig
     * default, so an absent flag yields that default instead of zero.
     */
    @Arg(dest = "prefetch_size")
    public int prefetchSize;

    @Arg(dest = "upload_batch_size")
    public int uploadBatchSize;

    @Arg(dest = "remote_future_timeout")
    public int remoteFutureTimoutMillis;

    @Arg(dest = "pending_retry_interval")
    public int pendingRetryIntervalMillis;

    /**
     * Optional positional, so it is null when no script is given; when it is set, Shell takes the
     * script path and ends the process with JShell's exit status.
     */
    @Arg
    public File script;

    /**
     * Collects every positional after the script; Shell joins them with single spaces into the
     * scriptArgs system property.
     */
    @Arg(dest = "script_args")
    public String[] scriptArgs;

    /**
     * Decides whether Shell runs the script file itself or a copy with /exit appended, so it
     * decides whether the shell stays open afterwards.
     */
    @Arg(dest = "keep_running")
    public boolean keepRunning;

    @Arg(dest = "truststore")
    public String truststore;

    @Arg(dest = "keystore")
    public String keystore;

    @Arg(dest = NO_BANNER)
    public boolean noBanner;

    @Arg(dest = "no_connect")
    public boolean noConnect;

    @Arg
    public boolean cctrace;

    @Arg(dest = "max_client_http_connections")
    public int maxConnections;

    /**
     * Kept as text; createInstance upper-cases it for InteractionMode.valueOf, so an unknown name
     * fails there with IllegalArgumentException and not during parsing.
     */
    @Arg(dest = "client_server_interaction_mode")
    public String interactionMode;

    /**
     * Path of a keystore that createSession registers with the new session after prompting for its
     * password; null skips that step.
     */
    @Arg(dest="secret_store")
    public String secretStore;

    /**
     * Runs as soon as the parser meets --password or -p. It prints a blank line and the
     * SHELL_ARGUMENT_DEPRECATION message to standard error and exits with status -1, so no
     * password value ever reaches a field and later options are never parsed.
     */
    private static class TerminateOnPasswordAction implements ArgumentAction {

        @Override
        public void run(ArgumentParser parser, Argument arg, Map<String, Object> attrs, String flag,
                        Object value) {
            System.err.println();
            System.err.println(ErrorMessages.getMessage("SHELL_ARGUMENT_DEPRECATION"));
            System.exit(-1);
        }

        @Override
        public void onAttach(Argument arg) {
            // nothing to do
        }

        /**
         * Returning true marks the flag as taking a value, so "-p x" is read as the flag with
         * value x rather than as the flag plus a stray positional.
         */
        @Override
        public boolean consumeArgument() {
            return true;
        }
    }

    /**
     * Expects a parser that holds none of these options yet; Shell builds a fresh one for each
     * call. A -h request surfaces as HelpScreenException, and a bad option or unreadable file as
     * ArgumentParserException; both are left to the caller.
     */
    public static Arguments parseArgs(ArgumentParser parser, String[] args) throws ArgumentParserException {

        // Makes the help text show each option's default, which is how the ClientConfig defaults
        // set below reach the user.
        parser.defaultHelp(true);
        // Only stores the text: --version below is a plain storeTrue flag, so the text is printed
        // later by Shell through printVersion and not during parsing.
        parser.version("PGX Shell " + Versions.getVersionOf(Shell.class));

        parser.addArgument("--version").action(storeTrue()).help("show PGX version and exit");

        parser.addArgument("--idle_timeout")
              .type(Long.class)
              .help("after how many seconds the shell session will time out. If not set, server default will "
                            + "be used. Note that overwriting the server default might be forbidden by PGX "
                            + "engine config.");


        parser.addArgument("--task_timeout")
              .type(Long.class)
              .help("after how many seconds tasks submitted by the shell session will time "
                            + "out. If not set, server default will "
                            + "be used. Note that overwriting the server default might be forbidden by PGX "
                            + "engine config.");

        parser.addArgument("--" + BASE_URL, "-b").type(String.class)
              .help("if a base url is given, a PGX remote shell is started connecting to the given PGX web "
                            + "server url. If no base url is given, PGX shell will start in embedded mode, meaning a "
                            + "local PGX engine will be started, all requests being direct function calls instead of REST "
                            + "requests. ");

        parser.addArgument("--no_banner", "-n").type(boolean.class).action(storeTrue())
              .help("do not print a banner on shell start").setDefault(false);

        parser.addArgument("--no_connect").type(boolean.class).action(storeTrue())
              .help("if given, shell will not start / connect to PGX nor create a session").setDefault(false);

        // verifyIsFile and verifyCanRead reject a missing path, a directory or an unreadable file
        // while parsing, so Shell reports the error and exits with -1 before any temp file is
        // created.
        parser.addArgument("script").type(fileType().verifyIsFile().verifyCanRead())
              .help("path to a script to execute").nargs("?");

        // Because script is optional and this option takes all the rest, the first positional
        // becomes the script and the others its arguments: "pgx run.jsh a b" gives script run.jsh
        // and script_args a and b.
        parser.addArgument("script_args")
              .help("arguments to be passed to script. Arguments can be accessed inside the script using the "
                            + "'args' list variable.").nargs("*");

        parser.addArgument("--keep_running").action(storeTrue())
              .help("if set and a script is given, the shell will not exit after the given script finished "
                            + "executing successfully. If the given script throws an uncaught exception, the shell will "
                            + "terminate upon hitting that exception regardless of this flag.");

        parser.addArgument("--cctrace").action(storeTrue())
            .help("if set to true, log all Control and Core calls");

        parser.addArgument("--secret_store")
            .type(String.class)
            .help("path to the Java Keystore containing required secrets");

        // Groups change only the help layout; --pgx_conf is still accepted with a base URL, and
        // createInstance reads it only for an embedded instance whose engine is not running.
        ArgumentGroup embedded = parser.addArgumentGroup("optional embedded shell arguments");
        // embedded only arguments
        embedded.addArgument("--pgx_conf", "-c")
                .type(fileType().verifyIsFile().verifyCanRead())
                .help("path to PGX config file. If not set, PGX looks at default locations. "
                              + "See the 'Engine and Runtime Configuration Guide' in the PGX documentation.");


        // client/server only arguments
        ArgumentGroup authGroup = parser.addArgumentGroup("optional authentication arguments (client/remote shell only)");
        authGroup.addArgument("--username", "-u").type(String.class)
                 .help("username (if server requires HTTP Basic Auth)");
        // Stays in the help output with the deprecation message appended, but its action ends the
        // process whenever the flag is used.
        authGroup.addArgument("--password", "-p").type(String.class)
                 .help("if username is given, this is the HTTP Basic Auth password. If keystore is given, this"
                               + " is the keystore password.\n" + ErrorMessages.getMessage(
                               "SHELL_ARGUMENT_DEPRECATION")).action(new TerminateOnPasswordAction());
        // Honoured only when no username is given: createInstance then copies it into the
        // javax.net.ssl.trustStore system property.
        authGroup.addArgument("--" + TRUSTSTORE, "-T").type(String.class)
                 .help("if connection is over SSL/TLS, this sets the path to the "
                               + "trust store for the server certificate. This is equivalent to setting to Java system property "
                               + "'javax.net.ssl.trustStore'. If set, the system property will be ignored.");
        // Honoured only without a username: createInstance sets javax.net.ssl.keyStore from it and
        // prompts for the keystore password, which then also becomes the client password.
        authGroup.addArgument("--" + KEYSTORE, "-k").type(String.class)
                 .help(
                         "if server requires SSL/TLS client authentication, this sets the path to "
                                 + "the keystore containing the certificate to be sent to the server. "
                                 + "This is equivalent to setting the Java system property 'javax.net.ssl.keyStore'. "
                                 + "A first access to the keystore will be attempted without password and in case of "
                                 + "failure the user will be prompted for the password, which is equivalent to setting "
                                 + "it in 'javax.net.ssl.keyStorePassword'. A second access will be attempted with this "
                                 + "password and this program will terminate in case of failure.");

        // client/remote shell only
        ArgumentGroup additionalClientConfig = parser
                .addArgumentGroup("optional client/remote shell arguments");
        additionalClientConfig.addArgument("--prefetch_size").type(int.class)
                              .help("number of elements to be downloaded per HTTP request when iterating over big "
                                            + "collections.").setDefault(ClientConfig.Field.PREFETCH_SIZE.getDefaultVal());

        additionalClientConfig.addArgument("--upload_batch_size").type(int.class)
                              .help("number of elements to be uploaded per request when sending big collections "
                                            + "to the server.").setDefault(ClientConfig.Field.UPLOAD_BATCH_SIZE.getDefaultVal());

        additionalClientConfig.addArgument("--remote_future_timeout").type(int.class)
                              .help(
                                      "timeout for GET requests waiting for a remote future to "
                                              + "finish in milliseconds. See HTTP SO_TIMEOUT.").
                                      setDefault(ClientConfig.Field.REMOTE_FUTURE_TIMEOUT.getDefaultVal());

        additionalClientConfig.addArgument("--pending_retry_interval").type(int.class)
                              .help(
                                      "how many milliseconds to wait before sending another request "
                                              + "in case a GET request for a PgxRemoteFuture receives a 202 - Accepted response.").
                                      setDefault(ClientConfig.Field.REMOTE_FUTURE_PENDING_RETRY_INTERVAL.getDefaultVal());

        additionalClientConfig.addArgument("--max_client_http_connections").type(int.class)
                .help("maximum number of connections to open to the PGX server")
                .setDefault(ClientConfig.Field.MAX_CLIENT_HTTP_CONNECTIONS.getDefaultVal());

        // The default is the enum default rendered with toString, so it matches the String field;
        // createInstance turns it back into the enum.
        additionalClientConfig.addArgument("--client_server_interaction_mode").type(String.class)
                .help("client/server interaction mode. if 'async_polling' the PGX client would poll the status of " +
                              "the future until it's completed. If 'blocking' the PGX client would send a request to " +
                              "directly get the value of the future and the server would block until the future result " +
                              "is ready").setDefault(ClientConfig.Field.CLIENT_SERVER_INTERACTION_MODE.getDefaultVal().toString());

        // Given a target object, parseArgs writes each parsed value into that object's matching
        // @Arg field by reflection.
        Arguments arguments = new Arguments();
        parser.parseArgs(args, arguments);
        return arguments;
    }
}
