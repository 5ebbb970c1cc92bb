/* Stand-in for Kotlin's two-argument function type (renamed library code). */
package unnamed;

public interface ex {
    Object f(Object p1, Object p2);
}
