/*
 * Starts a JShell session prepared for the graph client, either interactive or running a script.
 * The constructor parses the arguments, rejects a username combined with a keystore, and then
 * either prints the version or writes a temp startup file from the startup.jsh resource with the
 * imports and prompts filled in. JShell then starts with local execution, a filtered class path,
 * that startup file and the feedback mode named pgx. Raw arguments reach code inside JShell only
 * through the system properties args and scriptArgs. Temp files are removed at JVM exit, and main
 * reaches the constructor through ShellBuilder, which requires both prompts.
 */
package oracle.pgx.jshell;

import com.google.common.base.Charsets;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import jdk.jshell.tool.JavaShellToolBuilder;

import net.sourceforge.argparse4j.ArgumentParsers;
import net.sourceforge.argparse4j.helper.HelpScreenException;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.inf.ArgumentParserException;

import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.common.util.StringUtils;

import org.apache.commons.io.IOUtils;

public class Shell {

    public static final String PROMPT = "pgx> ";
    public static final String CONTINUATION_PROMPT = "...> ";


    public static final String[] IMPORTS = {
            "import java.io.*",
            "import java.math.*",
            "import java.net.*",
            "import java.nio.file.*",
            "import java.util.*",
            "import java.util.concurrent.*",
            "import java.util.function.*",
            "import java.util.prefs.*",
            "import java.util.regex.*",
            "import java.util.stream.*",
            "import net.sourceforge.argparse4j.ArgumentParsers",
            "import org.apache.commons.io.*",
            "import org.apache.logging.log4j.*",
            "import org.apache.logging.log4j.core.config.Configurator",
            "import oracle.pgx.common.*",
            "import oracle.pgx.common.mutations.*",
            "import oracle.pgx.common.types.*",
            "import oracle.pgx.api.*",
            "import oracle.pgx.api.admin.*",
            "import oracle.pgx.config.*",
            "import oracle.pgx.api.filter.*",
            "import oracle.pgx.api.PgxGraph.SortOrder",
            "import oracle.pgx.api.PgxGraph.Degree",
            "import oracle.pgx.api.PgxGraph.Mode",
            "import oracle.pgx.api.PgxGraph.SelfEdges",
            "import oracle.pgx.api.PgxGraph.MultiEdges",
            "import oracle.pgx.api.PgxGraph.TrivialVertices",
            "import oracle.pgx.jshell.*"
    };

    /**
     * All work happens in the constructor. With --version, or after an interactive session ends,
     * it returns normally; a script run ends the JVM with JShell's status, and the
     * username-and-keystore error escapes as IllegalArgumentException.
     */
    public Shell(String[] imports, String prompt, String continuationPrompt, String[] args) throws Exception {
        ArgumentParser parser = ArgumentParsers.newFor("pgx").build();
        try {
            Arguments arguments = Arguments.parseArgs(parser, args);

            // Checked before any other branch, so even --version fails with this combination; a
            // non-null username counts even when empty.
            if (arguments.username != null && StringUtils.isNotEmpty(arguments.keystore)) {
                throw new IllegalArgumentException("Cannot set both username (basic auth) and keystore (certificate auth)");
            }

            if (arguments.version) {
                parser.printVersion();

            } else if (arguments.script != null) {

                // script has been specified

                Path startupFile = replicateStartupScript(imports, prompt, continuationPrompt);
                // Either the user's script or a temp copy ending in /exit, depending on
                // --keep_running.
                Path scriptFile = createScriptFile(arguments);

                // Every raw argument is joined with single spaces, so one argument that contains
                // spaces cannot be told apart afterwards: {"run.jsh", "a b"} becomes "run.jsh a
                // b".
                System.setProperty("args", join(args));
                System.setProperty("scriptArgs", join(arguments.scriptArgs));

                // The script path comes last as JShell's positional load file. It runs after the
                // startup file. JShell applies --feedback only after the load file has run, so it
                // sets the prompt that --keep_running leaves.
                String[] toolArguments = new String[] {
                        "--execution",
                        "local",
                        "--class-path",
                        getClassPath(),
                        "--startup",
                        startupFile.toString(),
                        "--feedback",
                        "pgx",
                        scriptFile.toString()
                };

                // JShell's return status becomes the process exit status, so a script run never
                // returns from the constructor.
                int status = JavaShellToolBuilder.builder().in(System.in, null).out(System.out).start(toolArguments);
                System.exit(status);

            } else {

                // no script has been specified

                Path startupFile = replicateStartupScript(imports, prompt, continuationPrompt);

                System.setProperty("args", join(args));

                String[] toolArguments = new String[] {
                        "--execution",
                        "local",
                        "--class-path",
                        getClassPath(),
                        "--startup",
                        startupFile.toString(),
                        "--feedback",
                        "pgx"
                };

                // The status is ignored here; the constructor simply returns once the user leaves
                // the shell.
                JavaShellToolBuilder.builder().in(System.in, null).out(System.out).start(toolArguments);

            }

        } catch (HelpScreenException e) {
            // argparse4j has already printed the help screen, so the process exits with 0. This
            // catch must precede the ArgumentParserException one because HelpScreenException is
            // its subclass.
            System.exit(0);

        } catch (ArgumentParserException e) {
            // Prints the usage and the error message to standard error before exiting with -1.
            e.getParser().handleError(e);
            System.exit(-1);
        }
    }

    /**
     * Copies the startup.jsh resource to a temporary file, filling in the given imports and prompts. The file is
     * passed to JShell via its startup option so the code runs when the shell starts.
     *
     * @return a file with up-to-date code to start up PGX shell
     */
    private static Path replicateStartupScript(String[] imports, String prompt, String continuationPrompt) throws IOException {
        // find resource and copy it to a file
        Path tempFile = Files.createTempFile("startup", "jsh");

        // delete the file on exit
        tempFile.toFile().deleteOnExit();

        // Loaded through Shell's class loader; a null stream means the resource is not on the
        // class path and is reported with the CANNOT_OPEN_STARTUP message.
        try (InputStream inputStream = Shell.class.getClassLoader().getResourceAsStream("startup.jsh")) {

            if (inputStream == null) {
                throw new IllegalStateException(ErrorMessages.getMessage("CANNOT_OPEN_STARTUP"));
            }

            // get contents of file
            String startup = IOUtils.toString(inputStream, Charsets.UTF_8);

            // replace the @@IMPORTS@@ and prompt placeholders
            String delimiter = System.lineSeparator();
            String importsConcat = String.join(delimiter, imports);
            // String.replace swaps every literal occurrence, with no regex meaning, so prompt text
            // with $ or backslashes is written as is. The file already exists from createTempFile,
            // so the write truncates it without needing CREATE.
            String startupWithImports = startup
                    .replace("@@IMPORTS@@", importsConcat)
                    .replace("@@PROMPT@@", prompt)
                    .replace("@@CONTINUATION_PROMPT@@", continuationPrompt);

            // write result to file
            Files.write(tempFile, startupWithImports.getBytes(StandardCharsets.UTF_8), StandardOpenOption.TRUNCATE_EXISTING);
        }

        return tempFile;
    }


    /**
     * @return the given script file if --keep_running is set, otherwise a copy of that file with an exit
     * statement appended to the end
     */
    private static Path createScriptFile(Arguments arguments) throws IOException {
        // With --keep_running the original file is used unchanged, so JShell returns to the prompt
        // after it.
        if (arguments.keepRunning) {
            return arguments.script.toPath();

        } else {
            // create script file with /exit statement
            Path tempFile = Files.createTempFile("pgx", "jsh");

            // delete the file on exit
            tempFile.toFile().deleteOnExit();

            // REPLACE_EXISTING is required because createTempFile has already made the target;
            // without it the copy fails with FileAlreadyExistsException. The appended text starts
            // with a newline, so /exit lands on its own line even when the script has no trailing
            // newline.
            Files.copy(arguments.script.toPath(), tempFile, StandardCopyOption.REPLACE_EXISTING);
            // write result to file
            Files.write(tempFile, "\n/exit".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);

            return tempFile;
        }
    }


    /**
     * @return the java.class.path property but with entries removed that don't actually exist on disk
     */
    private static String getClassPath() {
        String classpath = System.getProperty("java.class.path");
        String separator = System.getProperty("path.separator");

        // Pattern.quote makes split treat the separator literally. Missing entries are dropped:
        // "app.jar:gone.jar" becomes "app.jar" when only app.jar exists on disk.
        String[] segments = classpath.split(Pattern.quote(separator));
        return Arrays.stream(segments).filter(Shell::validPath).collect(Collectors.joining(separator));
    }

    /**
     * Joins the given strings, separated by single spaces.
     */
    private static String join(String[] strings) {
        return String.join(" ", strings);
    }

    /**
     * Relative entries are resolved against the current working directory.
     */
    private static boolean validPath(String path) {
        return Paths.get(path).toFile().exists();
    }

    public static ShellBuilder builder() {
        return new ShellBuilder();
    }

    /**
     * The setters only store references; run checks the two prompts before building, and the
     * constructor does the actual work.
     */
    static class ShellBuilder {

        private String[] imports;
        private String prompt;
        private String continuationPrompt;
        private String[] args;

        public ShellBuilder withImports(String[] imports) {
            this.imports = imports;
            return this;
        }

        public ShellBuilder withPrompt(String prompt) {
            this.prompt = prompt;
            return this;
        }

        public ShellBuilder withContinuationPrompt(String continuationPrompt) {
            this.continuationPrompt = continuationPrompt;
            return this;
        }

        public ShellBuilder withArguments(String[] args) {
            this.args = args;
            return this;
        }

        public void run() throws Exception {
            if (prompt == null) {
                throw new IllegalStateException(ErrorMessages.getMessage("JSHELL_PROMPT_MISSING"));
            }
            if (continuationPrompt == null) {
                throw new IllegalStateException(ErrorMessages.getMessage("JSHELL_CONTINUATION_PROMPT_MISSING"));
            }

            // Creating the Shell runs it; the instance itself is not kept.
            new Shell(imports, prompt, continuationPrompt, args);
        }
    }

    public static void main(String[] args) throws Exception {
        Shell.builder().withImports(IMPORTS).withPrompt(PROMPT).withContinuationPrompt(CONTINUATION_PROMPT)
                .withArguments(args).run();
    }

}
