/* Stand-in for Kotlin's one-argument function type (renamed library code). */
package unnamed;

public interface ax {
    Object h(Object p1);
}
