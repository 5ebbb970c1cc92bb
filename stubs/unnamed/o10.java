/* Stand-in for Compose's state factory (renamed library code). */
package unnamed;

public final class o10 {
    public static MutableValue q(Object value) {
        return new MutableValue(value);
    }
}
