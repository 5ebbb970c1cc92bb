/*
 * Key handler for a slider, built from one snapshot of the slider's range, value and direction. On
 * a key press it computes a new value and passes it to the delegate. It returns true when the key
 * is one of eight navigation keys. Releases of those keys are consumed without calling the
 * delegate. Other event types and keys return false, and so does every event when the handler is
 * disabled or the delegate is null.
 */
package unnamed;

import android.view.KeyEvent;

import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

public final class SliderKeyHandler implements Function1 {
  public final boolean enabled;
  public final Function1 delegate;
  public final Range range;
  public final boolean reverse;
  public final float currentValue;

  public SliderKeyHandler(boolean enabled, Function1 delegate, Range range, boolean reverse, float currentValue) {
    this.enabled = enabled;
    this.delegate = delegate;
    this.range = range;
    this.reverse = reverse;
    this.currentValue = currentValue;
  }

  @Override
  public final Object invoke(Object obj) {
    KeyEvent keyEvent = ((KeyEventHolder) obj).nativeKeyEvent;
    Range range = this.range;
    float end = range.end;

    if (!this.enabled) return false;

    Function1 function = this.delegate;
    if (function == null) return false;

    boolean handled;
    int type = KeyUtils.keyEventType(keyEvent);
    // Type 2 is a key press, type 1 a key release
    if (type == 2) {
      float start = range.start;
      // One step is a hundredth of the range span. For range 0..50 the step is 0.5, so Up from 10
      // gives 10.5, or 9.5 when reverse is set.
      float oneDp = Math.abs(end - start) / 100.0f;
      int multiplier = reverse ? -1 : 1;
      float currentValue = this.currentValue;
      long keyCode = KeyCodeMapper.toKey(keyEvent.getKeyCode());
      if (KeyActions.matches(keyCode, KeyActions.DIRECTION_UP)) {
        function.invoke(ResultKt.coerceIn((oneDp * multiplier) + currentValue, range));
        handled = true;
      } else if (KeyActions.matches(keyCode, KeyActions.DIRECTION_DOWN)) {
        function.invoke(ResultKt.coerceIn(currentValue - (oneDp * multiplier), range));
        handled = true;
      } else if (KeyActions.matches(keyCode, KeyActions.DIRECTION_RIGHT)) {
        function.invoke(ResultKt.coerceIn((oneDp * multiplier) + currentValue, range));
        handled = true;
      } else if (KeyActions.matches(keyCode, KeyActions.DIRECTION_LEFT)) {
        function.invoke(ResultKt.coerceIn(currentValue - (oneDp * multiplier), range));
        handled = true;
      } else if (KeyActions.matches(keyCode, KeyActions.MOVE_HOME)) {
        // Home and End hand the range bounds straight to the delegate, with no step or reverse
        // applied.
        function.invoke(start);
        handled = true;
      } else if (KeyActions.matches(keyCode, KeyActions.MOVE_END)) {
        function.invoke(end);
        handled = true;
      } else if (KeyActions.matches(keyCode, KeyActions.PAGE_UP)) {
        // coerceIn(10, 1, 10) is always 10, so Page Up moves ten steps down and Page Down ten
        // steps up, and neither uses reverse. For range 0..50 and value 10, Page Up gives 5.
        int pageSteps = RangesKt.coerceIn(10, 1, 10);
        function.invoke(ResultKt.coerceIn(currentValue - (pageSteps * oneDp), range));
        handled = true;
      } else if (!KeyActions.matches(keyCode, KeyActions.PAGE_DOWN)) {
        handled = false;
      } else {
        int pageSteps = RangesKt.coerceIn(10, 1, 10);
        function.invoke(ResultKt.coerceIn(currentValue + (oneDp * pageSteps), range));
        handled = true;
      }
    } else {
      // A key whose press was consumed also has its release consumed here, while the value stays
      // unchanged.
      if (type != 1) return false;
      long keyCode = KeyCodeMapper.toKey(keyEvent.getKeyCode());
      if (KeyActions.matches(keyCode, KeyActions.DIRECTION_UP)) handled = true;
      else if (KeyActions.matches(keyCode, KeyActions.DIRECTION_DOWN)) handled = true;
      else if (KeyActions.matches(keyCode, KeyActions.DIRECTION_RIGHT)) handled = true;
      else if (KeyActions.matches(keyCode, KeyActions.DIRECTION_LEFT)) handled = true;
      else if (KeyActions.matches(keyCode, KeyActions.MOVE_HOME)) handled = true;
      else if (KeyActions.matches(keyCode, KeyActions.MOVE_END)) handled = true;
      else if (KeyActions.matches(keyCode, KeyActions.PAGE_UP)) handled = true;
      else if (KeyActions.matches(keyCode, KeyActions.PAGE_DOWN)) handled = true;
      else return false;
    }
    return handled;
  }
}
