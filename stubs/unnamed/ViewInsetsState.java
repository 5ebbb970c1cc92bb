/* Stand-in for AndroidX's insets animation state (renamed library code): no animation runs yet. */
package unnamed;

public final class ViewInsetsState {
    public static final int init = 0;
}
