/* Stand-in for Compose's mutableStateOf (renamed library code). */
package unnamed;

public final class SnapshotStateKt {
    public static MutableValue mutableStateOf(Object value) {
        return new MutableValue(value);
    }
}
