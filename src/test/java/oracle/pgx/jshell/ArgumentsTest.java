/*
 * Checks how the shell's command line becomes an Arguments object: given options must reach its
 * fields, options left out must take their defaults, and bad input must fail with an
 * ArgumentParserException.
 */
package oracle.pgx.jshell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.sourceforge.argparse4j.ArgumentParsers;
import net.sourceforge.argparse4j.inf.ArgumentParserException;

import oracle.pgx.config.ClientConfig;

import org.junit.jupiter.api.Test;

class ArgumentsTest {

    /**
     * Builds a new parser named pgx on every call, so no test shares parser state with another;
     * UtilsTest imports this helper to build the Arguments it passes to Utils.
     */
    static Arguments parse(String... args) throws ArgumentParserException {
        return Arguments.parseArgs(ArgumentParsers.newFor("pgx").build(), args);
    }

    @Test
    void givenValuesAndClientConfigDefaultsReachTheFields() throws Exception {
        Arguments arguments = parse("-b", "http://localhost:7007", "-k", "ks", "--prefetch_size", "5",
                "--idle_timeout", "30", "--cctrace");

        assertEquals("http://localhost:7007", arguments.baseUrl);
        assertEquals("ks", arguments.keystore);
        assertEquals(5, arguments.prefetchSize);
        assertEquals(30L, arguments.idleTimeoutSecs);
        // No --task_timeout was given, so the field is expected to stay null instead of taking a
        // default.
        assertNull(arguments.taskTimeoutSecs);
        assertTrue(arguments.cctrace);
        assertEquals(ClientConfig.Field.UPLOAD_BATCH_SIZE.getDefaultVal(), arguments.uploadBatchSize);
        // The default interaction mode is expected as the string ASYNC_POLLING, not as the enum
        // constant.
        assertEquals("ASYNC_POLLING", arguments.interactionMode);
        assertEquals(0, arguments.scriptArgs.length);
    }

    @Test
    void refusesANonIntegerNumberAndAMissingScript() {
        assertThrows(ArgumentParserException.class, () -> parse("--prefetch_size", "many"));
        // A lone positional word is taken as a script path, and a path that does not exist must be
        // refused at parse time.
        assertThrows(ArgumentParserException.class, () -> parse("no-such-script.jsh"));
    }
}
