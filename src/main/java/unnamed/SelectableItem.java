/*
 * Selectable that holds its index and the list it belongs in. It counts as attached only while
 * that list contains this exact object. Its edges and anchors are public and mutable, and start as
 * null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class SelectableItem implements Selectable {
  public final List items;

  public Float leftEdge;
  public Float rightEdge;
  public Anchor leftAnchor;
  public Anchor rightAnchor;
  public final int index;

  public SelectableItem(int index, ArrayList items) {
    this.index = index;
    this.items = items;
    leftEdge = null;
    rightEdge = null;
    leftAnchor = null;
    rightAnchor = null;
  }

  @Override
  public boolean isAttached() {
    return items.contains(this);
  }
}
