/*
 * Runs the packaged shell jar in a child JVM, feeds its standard input from a file and captures
 * its output, error text and exit status, then checks version and help, refused command lines,
 * script runs, the interactive prompt and the no-connect and no-banner options. Every test calls
 * run, which overwrites the status, out and err fields, so each assertion must follow the run it
 * belongs to. The jar path and the expected version come from the system properties shell.jar and
 * project.version, which the build has to set.
 */
package oracle.pgx.jshell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import oracle.pgx.common.util.ErrorMessages;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the packaged jar as a user does, with java -jar.
 */
class ShellIT {

    /**
     * A new directory for each test; it is also the child's working directory, so a relative
     * script name such as script.jsh resolves inside it.
     */
    @TempDir
    Path dir;

    private int status;
    private String out;
    private String err;

    /**
     * Starts the java binary of the JVM running the test, so the child runs on the same Java.
     * Input, output and error go through files in dir, so no thread has to drain pipes while
     * waitFor blocks.
     */
    private void run(String input, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-jar",
                System.getProperty("shell.jar")));
        command.addAll(List.of(args));
        // writeString replaces the file, so each run sees only its own input; an empty string
        // gives the child end of input at once.
        Path in = Files.writeString(dir.resolve("in"), input);
        File outFile = dir.resolve("out").toFile();
        File errFile = dir.resolve("err").toFile();
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectInput(in.toFile())
                .redirectOutput(outFile).redirectError(errFile).start();
        // A child still running after two minutes fails the test here, before exitValue, which
        // throws for a process that has not ended.
        assertTrue(process.waitFor(2, TimeUnit.MINUTES), "the shell ended");
        status = process.exitValue();
        out = Files.readString(outFile.toPath());
        err = Files.readString(errFile.toPath());
    }

    @Test
    void versionAndHelp() throws Exception {
        run("", "--version");
        assertEquals(0, status);
        // --version is expected to print one line; strip drops the trailing line break before the
        // comparison.
        assertEquals("PGX Shell " + System.getProperty("project.version"), out.strip());

        run("", "-h");
        assertEquals(0, status);
        assertTrue(out.contains("optional client/remote shell arguments:"), out);
        assertTrue(out.contains("--prefetch_size PREFETCH_SIZE"), out);
        assertTrue(out.contains("(default: ASYNC_POLLING)"), out);
    }

    @Test
    void refusesABadCommandLineAndTheRetiredPassword() throws Exception {
        run("", "--no_such_option");
        // 255 is the exit status expected for a bad command line, with the usage line and the
        // error on stderr.
        assertEquals(255, status);
        assertTrue(err.contains("usage: pgx") && err.contains("unrecognized arguments: '--no_such_option'"), err);

        // -p with a value is still accepted by the parser but refused with the deprecation message
        // from the message bundle, again with status 255.
        run("", "-p", "secret");
        assertEquals(255, status);
        assertTrue(err.contains(ErrorMessages.getMessage("SHELL_ARGUMENT_DEPRECATION")), err);
    }

    @Test
    void runsAScriptWithItsArgumentsAndEndsWithJShellsStatus() throws Exception {
        // The script ends with /exit 3, and the process is expected to exit with that status; it
        // prints args and session so the output shows the script's arguments and the task timeout.
        Files.writeString(dir.resolve("script.jsh"), "System.out.println(\"args \" + args);\n"
                + "System.out.println(session);\n/exit 3\n");

        run("", "--task_timeout", "60", "script.jsh", "a", "b");

        assertEquals(3, status, err);
        assertTrue(out.contains("running in embedded mode."), out);
        // args holds the words after the script name, here a and b. The idle timeout was not
        // given, so the session shows the server default, while --task_timeout 60 shows as 60
        // seconds.
        assertTrue(out.contains("args [a, b]\nPgxSession[pgxShell, idle timeout: server default, task timeout: 60 seconds"), out);
        assertEquals("", err);
    }

    @Test
    void interactiveShellHasItsPromptImportsAndVariables() throws Exception {
        // With no script the lines come from stdin. The bare name analyst echoes its value, which
        // shows the variable was defined before the first prompt; /exit then ends with status 0.
        run("analyst\n/exit\n");

        assertEquals(0, status, err);
        assertTrue(out.contains("Variables"), out);
        assertTrue(out.contains(Shell.PROMPT), out);
        assertTrue(out.contains("analyst ==> Analyst[PgxSession[pgxShell"), out);
        // JShell's own welcome text must not appear.
        assertFalse(out.contains("Welcome to JShell"), out);
        assertEquals("", err);
    }

    @Test
    void keepRunningLeavesThePromptAfterTheScript() throws Exception {
        Files.writeString(dir.resolve("script.jsh"), "System.out.println(\"script ran\");");

        // --keep_running must leave the prompt open after the script; the output has to start with
        // the script's line followed directly by the prompt, so --no_banner must print nothing
        // before the script.
        run("args\n/exit\n", "--no_banner", "--keep_running", "script.jsh", "q");

        assertEquals(0, status, err);
        assertTrue(out.startsWith("script ran\n" + Shell.PROMPT), out);
        assertTrue(out.contains("args ==> [q]"), out);
    }

    @Test
    void noConnectAndNoBanner() throws Exception {
        Files.writeString(dir.resolve("script.jsh"), "System.out.println(instance + \" \" + session + \" \" + analyst);");

        run("", "--no_connect", "--no_banner", "script.jsh");

        assertEquals(0, status, err);
        // With --no_connect, the variables instance, session and analyst still exist but hold
        // null.
        assertEquals("null null null", out.strip());
    }
}
