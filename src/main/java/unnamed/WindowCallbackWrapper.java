/*
 * Catches key events for the controller screen's binding step and hands every other window
 * callback, unchanged, to the wrapped one. Only dispatchKeyEvent has logic. Every other method
 * passes straight through to delegate, so the activity keeps its usual handling of touches, menus,
 * focus and action modes.
 */
package unnamed;

import android.view.ActionMode;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import io.github.talronor.opencmr2.ControllerActivity;

/**
 * The controller screen's window callback: while a button waits for its binding, a key from the
 * selected controller is saved as "b<n>", n being SDL's button index. Everything else goes on to
 * the activity.
 */
public final class WindowCallbackWrapper implements Window.Callback {
    /**
     * The window's earlier callback, which receives every event that is not taken for a binding.
     */
    public final Window.Callback delegate;
    public final ControllerActivity activity;

    public WindowCallbackWrapper(Window.Callback delegate, ControllerActivity activity) {
        this.delegate = delegate;
        this.activity = activity;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        InputDevice device = activity.selectedDevice();
        int button = ControllerUtilsKt.sdlButtonIndex(event.getKeyCode());
        // All four conditions must hold: a button waits for its binding, a controller is selected,
        // the event comes from that controller's device, and sdlButtonIndex gives a non-negative
        // index. A key from another device, or one with a negative index, goes to the activity as
        // usual.
        if (activity.getPendingButton() != null && device != null && event.getDeviceId() == device.getId() && button >= 0) {
            // Only the down half saves the mapping, but the up half is consumed as well, so
            // neither half reaches the activity during a binding. The test binds KEYCODE_BUTTON_A
            // as b0 this way.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                activity.saveMapping("b" + button);
            }
            return true;
        }
        return delegate.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) { return delegate.dispatchKeyShortcutEvent(event); }

    /**
     * Touches go straight through, so the screen stays usable while a button waits for its
     * binding.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) { return delegate.dispatchTouchEvent(event); }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) { return delegate.dispatchTrackballEvent(event); }

    /**
     * Stick and hat moves come through generic motion and are passed on unchanged; only key
     * presses are taken here.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) { return delegate.dispatchGenericMotionEvent(event); }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) { return delegate.dispatchPopulateAccessibilityEvent(event); }

    @Override
    public View onCreatePanelView(int featureId) { return delegate.onCreatePanelView(featureId); }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) { return delegate.onCreatePanelMenu(featureId, menu); }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) { return delegate.onPreparePanel(featureId, view, menu); }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) { return delegate.onMenuOpened(featureId, menu); }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) { return delegate.onMenuItemSelected(featureId, item); }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) { delegate.onWindowAttributesChanged(attrs); }

    @Override
    public void onContentChanged() { delegate.onContentChanged(); }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) { delegate.onWindowFocusChanged(hasFocus); }

    @Override
    public void onAttachedToWindow() { delegate.onAttachedToWindow(); }

    @Override
    public void onDetachedFromWindow() { delegate.onDetachedFromWindow(); }

    @Override
    public void onPanelClosed(int featureId, Menu menu) { delegate.onPanelClosed(featureId, menu); }

    @Override
    public boolean onSearchRequested() { return delegate.onSearchRequested(); }

    @Override
    public boolean onSearchRequested(SearchEvent event) { return delegate.onSearchRequested(event); }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) { return delegate.onWindowStartingActionMode(callback); }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) { return delegate.onWindowStartingActionMode(callback, type); }

    @Override
    public void onActionModeStarted(ActionMode mode) { delegate.onActionModeStarted(mode); }

    @Override
    public void onActionModeFinished(ActionMode mode) { delegate.onActionModeFinished(mode); }
}
