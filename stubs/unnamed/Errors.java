/* Stand-in for Kotlin's error helpers (renamed library code). */
package unnamed;

import kotlin.NoWhenBranchMatchedException;

public final class Errors {
    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void noBranchMatched() {
        throw new NoWhenBranchMatchedException();
    }
}
