/*
 * Swaps System.out for an in-memory buffer before each test and restores the original afterwards,
 * so tests can read what the engine printed through printed(). The buffer grows through a test, so
 * the checks use contains or endsWith.
 */
package io.github.talronor.opencmr2;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Keeps what the engine stand-in prints during a test. */
public final class EngineOutput extends ExternalResource {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream out = System.out;

    @Override
    protected void before() {
        System.setOut(new PrintStream(printed, true));
    }

    @Override
    protected void after() {
        System.setOut(out);
    }

    public String printed() {
        return printed.toString();
    }
}
