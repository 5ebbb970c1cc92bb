package unnamed;

/**
 * Target that accepts a Handler2 and, by default, reports itself as interactive, not dragging and
 * not locked.
 */
public interface PointerTarget extends Target {

  void setHandler(Handler2 pointer);

  default boolean isInteractive() {
    return true;
  }

  default boolean isDragging() {
    return false;
  }

  default boolean isLocked() {
    return false;
  }
}
