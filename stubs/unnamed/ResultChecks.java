/* Stand-in for Kotlin's result check (renamed library code): rethrows a failed result. */
package unnamed;

import kotlin.ResultKt;

public final class ResultChecks {
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    /** The raw form of a failed result, as the blocks receive it. */
    public static Object failureOf(Throwable exception) {
        return ResultKt.createFailure(exception);
    }
}
