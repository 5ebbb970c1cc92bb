/*
 * KeyListener decorator. On key-down, forward delete and backspace first go to
 * KeyEditing.handleDelete, with the forward flag true and false respectively, and the event
 * reaches the delegate only if that call does not consume it. Input type, key-up, other key events
 * and meta-state clearing are forwarded unchanged.
 */
package unnamed;

import android.text.Editable;
import android.text.method.KeyListener;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;

/**
 * Wraps a {@link KeyListener} and handles the delete and forward delete keys before passing key
 * events on to it.
 */
public final class KeyListenerWrapper implements KeyListener {
  public final KeyListener delegate;

  public KeyListenerWrapper(KeyListener delegate) {
    this.delegate = delegate;
  }

  @Override
  public int getInputType() {
    return delegate.getInputType();
  }

  @Override
  public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
    boolean handled = false;

    // Any other key code leaves handled false and goes straight to the delegate.
    switch (keyCode) {
      case KeyEvent.KEYCODE_FORWARD_DEL:
        handled = KeyEditing.handleDelete(text, event, true);
        break;

      case KeyEvent.KEYCODE_DEL:
        handled = KeyEditing.handleDelete(text, event, false);
        break;
    }

    if (handled) {
      // After a handled delete, meta states that were pressed but not locked are released, as the
      // framework does after a keypress; otherwise a modifier would carry over to the next key.
      MetaKeyKeyListener.adjustMetaAfterKeypress(text);

      return true;
    } else if (delegate.onKeyDown(view, text, keyCode, event)) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
    return delegate.onKeyUp(view, text, keyCode, event);
  }

  @Override
  public boolean onKeyOther(View view, Editable content, KeyEvent event) {
    return delegate.onKeyOther(view, content, event);
  }

  @Override
  public void clearMetaKeyState(View view, Editable content, int states) {
    delegate.clearMetaKeyState(view, content, states);
  }
}
