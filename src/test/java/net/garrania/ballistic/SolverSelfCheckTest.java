/*
 * Runs the solver self-check's main method with standard output redirected to a buffer. It
 * restores the real stream and then requires the pass marker and no failure marker in the text.
 */
package net.garrania.ballistic;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class SolverSelfCheckTest {
    /** A failing self-check exits the JVM with status 1, which fails the build as well. */
    @Test
    void selfCheckPrintsAllChecksPassed() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Autoflush and UTF-8 ensure every printed line reaches the buffer in the encoding used to
        // read it back.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            SolverSelfCheck.main(new String[0]);
        } finally {
            // Restored in finally so an exception from main does not leave later tests writing
            // into the buffer.
            System.setOut(stdout);
        }
        String text = out.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains("ALL CHECKS PASSED"), text);
        assertFalse(text.contains("[FAIL]"), text);
    }
}
