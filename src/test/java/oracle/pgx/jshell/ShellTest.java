/*
 * Checks that the Shell builder refuses to run without a prompt or a continuation prompt, and that
 * main refuses a username together with a keystore, each with the expected message.
 */
package oracle.pgx.jshell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import oracle.pgx.common.util.ErrorMessages;

import org.junit.jupiter.api.Test;

class ShellTest {

    @Test
    void builderRefusesAMissingPrompt() {
        // Each case leaves out just one of the two prompts, so the message must name that one.
        IllegalStateException noPrompt = assertThrows(IllegalStateException.class,
                () -> Shell.builder().withImports(Shell.IMPORTS).withArguments(new String[0]).run());
        assertEquals(ErrorMessages.getMessage("JSHELL_PROMPT_MISSING"), noPrompt.getMessage());

        IllegalStateException noContinuation = assertThrows(IllegalStateException.class,
                () -> Shell.builder().withPrompt(Shell.PROMPT).withArguments(new String[0]).run());
        assertEquals(ErrorMessages.getMessage("JSHELL_CONTINUATION_PROMPT_MISSING"), noContinuation.getMessage());
    }

    @Test
    void refusesUsernameWithKeystore() {
        // This message is compared as a literal, not looked up in the message bundle.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> Shell.main(new String[] {"-u", "u", "-k", "ks"}));
        assertEquals("Cannot set both username (basic auth) and keystore (certificate auth)", e.getMessage());
    }
}
