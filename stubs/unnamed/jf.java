/* Stand-in for Kotlin's collection helpers (renamed library code, R8 default-mask form). */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class jf {
    /** joinToString with the prefix, postfix, limit and truncation left at their defaults (mask 30). */
    public static String T(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        return CollectionsKt.joinToString(iterable, separator, (mask & 2) != 0 ? "" : prefix, (mask & 4) != 0 ? "" : postfix, -1, "...", transform);
    }
}
