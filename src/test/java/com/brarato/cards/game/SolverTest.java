/*
 * Runs AI in a separate JVM whose classpath holds only target/classes, with the arguments "12" and
 * "999999", and reads its merged output and error. The run must exit with 0 and print one verdict
 * line for each of the seeds 999999 and 1000000.
 */
package com.brarato.cards.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** Job 17: the solver runs on the plain JVM, without Android, up to Storage.maxSeed. */
public class SolverTest {

    @Test
    public void theSolverTellsForEachSeedUpToTheLastWhetherItCanBeSolved() throws Exception {
        Process solver = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", "target/classes", AI.class.getName(), "12", "999999").redirectErrorStream(true).start();
        // split drops trailing empty strings, so output ending in a newline still gives exactly
        // two lines.
        String[] lines = new String(solver.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n");
        assertEquals(0, solver.waitFor());
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].matches("999999 (can be solved|can't be solved|is too complicated, move on)"));
        assertTrue(lines[1], lines[1].matches("1000000 (can be solved|can't be solved|is too complicated, move on)"));
    }
}
