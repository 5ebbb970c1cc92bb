/*
 * Puts two touch pad views over an activity's window, one for each half of the screen, and keeps
 * them placed, shown and released. The constructor builds both views from fixed button sets and
 * saved preferences, attaches the full-size overlay to the decor view, registers for input device
 * changes and sets the first visibility; dispose undoes the registration, cancels the coroutine
 * scope and detaches the overlay. Placement flows from layoutSpec and the two inset fields through
 * computeLayout into updateLayout. activePointers records which pointer ids are reported active,
 * and setPointerActive tells pointerListener about each change.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

public final class TouchPadOverlay implements InputManager.InputDeviceListener {
    /**
     * When true, setVisible releases touches and keeps the overlay gone whatever visible says.
     */
    public boolean releaseOnHide;
    public final Activity activity;
    /**
     * Forces visible to true in setVisible, overriding the device and system flag checks.
     */
    public final boolean alwaysVisible;
    public final Function2 pointerListener;
    public final CoroutineScope scope;
    public final InputManager inputManager;
    /**
     * Pointer ids currently reported as active, in insertion order; changed only through
     * setPointerActive.
     */
    public final LinkedHashSet activePointers;
    public final FrameLayout overlayLayout;
    /**
     * Pairs each pad view with a Boolean that is true for the left half.
     */
    public final ArrayList touchViews;
    public TouchLayout layoutSpec;
    /**
     * Used by computeLayout only when layoutSpec.avoidCutout is set; each edge then takes the
     * larger of this and insets.
     */
    public EdgeInsets cutoutInsets;
    public EdgeInsets insets;
    /**
     * Result of the last setVisible, read by onSystemUiFlagsChanged.
     */
    public boolean visible;

    public TouchPadOverlay(Activity activity, ViewGroup decorView, boolean showByDefault, Function2 pointerListener) {
        this.activity = activity;
        this.alwaysVisible = showByDefault;
        this.pointerListener = pointerListener;
        CompletableJob job = JobKt.Job(null);
        CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
        // Coroutines run on the main dispatcher under one Job, so cancelling the scope in dispose
        // stops every coroutine started here.
        CoroutineContext context = job.plus(Dispatchers.getMain());
        this.scope = CoroutineScopeKt.CoroutineScope(context);
        // "input" is the name of the InputManager system service.
        Object systemService = activity.getSystemService("input");
        this.inputManager = (InputManager) systemService;
        this.activePointers = new LinkedHashSet();
        FrameLayout layout = new FrameLayout(activity);
        // Direction 0 is left-to-right, so Gravity.START and the left margins set in updateLayout
        // keep pointing at the left edge in right-to-left locales.
        layout.setLayoutDirection(0);
        this.overlayLayout = layout;
        this.touchViews = new ArrayList();
        SharedPreferences prefs = activity.getSharedPreferences("touch_layout", 0);
        // Saved left and right pad layouts plus the cutout flag, which defaults to true, are
        // normalized before first use.
        this.layoutSpec = (new TouchLayout(
                PrefsKt.readLayout(prefs, "left"),
                PrefsKt.readLayout(prefs, "right"),
                prefs.getBoolean("avoid_cutout", true)
        )).normalized();
        this.cutoutInsets = new EdgeInsets(0, 0, 0, 0);
        this.insets = new EdgeInsets(0, 0, 0, 0);

        // 2 when touch vibration is enabled, which it is by default, otherwise 1; both pads
        // receive it together with the same padConfig.
        int touchVibration = activity.getSharedPreferences("controllers", 0).getBoolean("touch_vibration", true) ? 2 : 1;
        PadConfig padConfig = new PadConfig(964);
        Object sharedState = TouchPadView.sharedState;
        KeyButton[] icArray = new KeyButton[]{
                new KeyButton(22, 2131165286, activity.getString(2131558453)),
                new KeyButton(21, 2131165284, activity.getString(2131558448))};

        DialSpec touchDialsSpec = new DialSpec(22, CollectionsKt.listOf(icArray));

        DialItem[] colorScheme = new DialItem[]{createButton(
                1,
                66,
                2131165285,
                2131558583,
                0.8F
                ), createButton(
                        2, 111, 2131165278, 2131558571, 0.8F
                ), new DialCustomItem(3, 0.8F, new DialAction((byte) 20))};

        List list3 = CollectionsKt.listOf(colorScheme);
        TouchPadView leftView = new TouchPadView(new TouchPadConfig(touchDialsSpec, list3, touchVibration, padConfig), activity);
        TouchPadView rightView = new TouchPadView(new TouchPadConfig(
                new DialSpec(
                        18, CollectionsKt.listOf(new KeyButton[]{
                                new KeyButton(19, 2131165277, activity.getString(2131558569)),
                                new KeyButton(62, 2131165283, activity.getString(2131558580)),
                                new KeyButton(20, 2131165279, activity.getString(2131558572))})),
                CollectionsKt.listOf(new DialButton[]{createButton(3, 72, 2131165282, 2131558579, 0.75F),
                        createButton(4, 71, 2131165281, 2131558578, 0.75F), createButton(5, 31, 2131165280, 2131558573, 0.75F)}),
                touchVibration, padConfig), activity);

        for (Pair tag : (List<Pair>) CollectionsKt.listOf(new Pair[]{
                new Pair(leftView, Boolean.TRUE), new Pair(rightView, Boolean.FALSE)})) {
            TouchPadView view = (TouchPadView) tag.getFirst();
            Boolean isLeft = (Boolean) tag.getSecond();
            this.touchViews.add(new Pair(view, isLeft));
            view.setTag(isLeft ? "touch-left" : "touch-right");
            // Starts at zero size; updateLayout sets the real width, height and margin once the
            // overlay has been measured.
            this.overlayLayout.addView(view, new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.START));
            // Launched in scope, so dispose cancels it along with the rest.
            Objects2.launch(this.scope, null, new SuspendTask(view, this, null, (byte) 16), 3);
        }

        this.overlayLayout.addOnLayoutChangeListener(new OverlayLayoutListener(this));
        OverlayInsetsListener insetsListener = new OverlayInsetsListener(this);
        int insetsState = ViewInsetsState.init;
        ViewInsets.setListener(this.overlayLayout, insetsListener);
        // -1 is MATCH_PARENT, so the overlay covers the whole decor view.
        decorView.addView(this.overlayLayout, new ViewGroup.LayoutParams(-1, -1));
        // Asks for insets now so the insets listener registered above receives the current ones.
        this.overlayLayout.requestApplyInsets();
        // Device callbacks arrive on the main looper, the same thread that changes the views.
        this.inputManager.registerInputDeviceListener(this, new Handler(Looper.getMainLooper()));
        // Sets the first visibility from the devices attached right now.
        updateFromDevices();
    }

    /**
     * Ignores a spec equal to the current one after normalizing; otherwise touches are released
     * before the pads move, so no pointer stays active under a pad that has gone elsewhere, and
     * the views are placed again.
     */
    public final void setLayoutSpec(TouchLayout spec) {
        TouchLayout normalized = spec.normalized();
        if (normalized.equals(this.layoutSpec)) {
            return;
        }

        releaseTouches();
        this.layoutSpec = normalized;
        updateLayout();
    }

    public final DialButton createButton(int buttonId, int keyCode, int iconResId, int labelResId, float arcStart) {
        return new DialButton(buttonId, arcStart, new KeyButton(keyCode, iconResId, activity.getString(labelResId)));
    }

    /**
     * Releases touches first so pointerListener hears that each active pointer ended before the
     * device listener, the coroutines and the overlay go away; the overlay is removed only if its
     * parent is a ViewGroup.
     */
    public final void dispose() {
        releaseTouches();
        inputManager.unregisterInputDeviceListener(this);
        CoroutineScope jobScope = this.scope;
        CoroutineScopeKt.cancel(jobScope, null);

        View overlayLayout2 = this.overlayLayout;
        ViewParent parent = overlayLayout2.getParent();
        ViewGroup group = null;
        if (parent instanceof ViewGroup) {
            group = (ViewGroup) parent;
        }

        if (group != null) {
            group.removeView(overlayLayout2);
        }
    }

    public final void updateLayout() {
        // Returns early until the overlay has a measured size, as computeLayout would otherwise
        // produce zero-sized pads.
        if (overlayLayout.getWidth() <= 0 || overlayLayout.getHeight() <= 0) {
            return;
        }

        for (Object item : this.touchViews) {
            Pair pair = (Pair) item;
            TouchPadView buttonView = (TouchPadView) pair.getFirst();
            boolean isLeft = (Boolean) pair.getSecond();
            PadBounds bounds = this.computeLayout(isLeft);
            int startPaddingPx = bounds.padLeft;
            int targetWidthPx = bounds.areaWidth;
            int buttonYPx = bounds.padSize;
            int targetXPx = bounds.areaLeft;
            int targetYPx = bounds.padTop;
            ViewGroup.LayoutParams params = buttonView.getLayoutParams();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
            // Each view spans its half at full overlay height, positioned by leftMargin, and only
            // its spacing moves the pad inside it; every setter below runs only when the value
            // differs.
            if (layoutParams.width != targetWidthPx || layoutParams.height != this.overlayLayout.getHeight() || layoutParams.leftMargin != targetXPx) {
                layoutParams.width = targetWidthPx;
                layoutParams.height = this.overlayLayout.getHeight();
                layoutParams.leftMargin = targetXPx;
                buttonView.setLayoutParams(layoutParams);
            }

            // Spacing is measured from the view's own edges: a right pad of size 550 at x 1225 in
            // an area starting at 1000 and 1000 wide gets left spacing 225 and right spacing 1000
            // - 225 - 550 = 225.
            if (buttonView.getSpacingLeft() != startPaddingPx - targetXPx) {
                buttonView.setSpacingLeft(startPaddingPx - targetXPx);
            }

            if (buttonView.getSpacingRight() != targetWidthPx - (startPaddingPx - targetXPx) - buttonYPx) {
                buttonView.setSpacingRight(targetWidthPx - (startPaddingPx - targetXPx) - buttonYPx);
            }

            if (buttonView.getSpacingTop() != targetYPx) {
                buttonView.setSpacingTop(targetYPx);
            }

            // Bottom spacing fills whatever remains below the pad in the full overlay height.
            int bottomPaddingPx = this.overlayLayout.getHeight() - targetYPx - buttonYPx;
            if (buttonView.getSpacingBottom() != bottomPaddingPx) {
                buttonView.setSpacingBottom(bottomPaddingPx);
            }

            PadLayout selectedControl = isLeft ? this.layoutSpec.left : this.layoutSpec.right;
            float secondaryRotation = buttonView.getSecondaryDialRotation();
            float selectedRotation = selectedControl.dialRotation;
            if (secondaryRotation != selectedRotation) {
                buttonView.setSecondaryDialRotation(selectedRotation);
            }

            buttonView.setAlpha(selectedControl.alpha);
            // 0 is VISIBLE and 8 is GONE, so a pad squeezed to size 0 disappears.
            buttonView.setVisibility(buttonYPx > 0 ? 0 : 8);
        }
    }

    /**
     * Shows the overlay when both bits of 0x1002 are set and visible is false; otherwise hides it
     * only if the view is currently shown and the flags hold all bits of 0x401 or all bits of
     * 0x1000010. So 0x1002 shows it, 0x401 hides a showing overlay, and 0 changes nothing;
     * setVisible can still keep it visible when alwaysVisible or a preference forces it.
     */
    public final void onSystemUiFlagsChanged(int systemUiVisibility) {
        // 0x1002: immersive sticky mode together with a hidden navigation bar
        if ((systemUiVisibility & 0x1002) != 4098) {
            if (overlayLayout.getVisibility() == 0 && ((systemUiVisibility & 0x401) == 1025 || (systemUiVisibility & 0x1000010) == 0x1000010)) {
                setVisible(false);
            }
            return;
        }

        if (this.visible) {
            return;
        } else {
            setVisible(true);
        }
    }

    /**
     * Places one pad inside its half of the overlay, kept clear of the system insets and, when
     * layoutSpec.avoidCutout is set, of the cutout, using the larger of the two on each edge.
     */
    public final PadBounds computeLayout(boolean isLeft) {
        int overlayWidthPx = this.overlayLayout.getWidth();
        int overlayHeightPx = this.overlayLayout.getHeight();
        EdgeInsets safeInsets = this.insets;
        EdgeInsets cutout = this.layoutSpec.avoidCutout ? this.cutoutInsets : new EdgeInsets(0, 0, 0, 0);
        int insetLeftPx = Math.max(safeInsets.left, cutout.left);
        int insetTopPx = Math.max(safeInsets.top, cutout.top);
        int insetRightPx = Math.max(safeInsets.right, cutout.right);
        int insetBottomPx = Math.max(safeInsets.bottom, cutout.bottom);

        PadLayout selectedControl = isLeft ? this.layoutSpec.left : this.layoutSpec.right;
        if (overlayWidthPx < 0) {
            overlayWidthPx = 0;
        }
        if (overlayHeightPx < 0) {
            overlayHeightPx = 0;
        }
        // Each pad owns one half of the overlay
        int areaLeftPx = isLeft ? 0 : overlayWidthPx / 2;
        // An odd width gives the right half the extra pixel: 1001 splits into 500 and 501.
        int areaWidthPx = isLeft ? overlayWidthPx / 2 : overlayWidthPx - areaLeftPx;
        int areaRightPx = areaLeftPx + areaWidthPx;
        // Insets are clamped into this half, so a left inset never narrows the right pad's area,
        // and a right inset affects the left half only if it reaches past the middle.
        int availableLeftPx = RangesKt.coerceIn(insetLeftPx, areaLeftPx, areaRightPx);
        int availableRightPx = RangesKt.coerceIn(overlayWidthPx - (insetRightPx < 0 ? 0 : insetRightPx), availableLeftPx, areaRightPx);
        int availableTopPx = RangesKt.coerceIn(insetTopPx, 0, overlayHeightPx);
        int availableBottomPx = RangesKt.coerceIn(overlayHeightPx - (insetBottomPx < 0 ? 0 : insetBottomPx), availableTopPx, overlayHeightPx);
        PadLayout normalized = selectedControl.normalized();
        // The pad asks for 55 percent of the shorter overlay side times the layout scale, then is
        // clamped to fit the available rectangle.
        int requestedSizePx = MathKt.roundToInt(Math.min(overlayWidthPx, overlayHeightPx) * 0.55F * normalized.scale);
        int actualWidthPx = availableRightPx - availableLeftPx;
        int actualHeightPx = availableBottomPx - availableTopPx;
        int padSizePx = RangesKt.coerceIn(requestedSizePx, 0, Math.min(actualWidthPx, actualHeightPx));
        int freeWidthPx = actualWidthPx - padSizePx;
        int freeHeightPx = actualHeightPx - padSizePx;
        float horizontalBias = normalized.horizontalBias;
        // Horizontal bias is measured from the outer screen edge for both pads and vertical bias
        // from the bottom: in a 2000 by 1000 overlay with no insets, scale 1 and both biases 0,
        // the pad is 550, free space is 450 each way, the left pad sits at x 0, the right at x
        // 1450, and both at y 450.
        int padLeftPx = isLeft
                ? MathKt.roundToInt(freeWidthPx * horizontalBias) + availableLeftPx
                : availableRightPx - padSizePx - MathKt.roundToInt(freeWidthPx * horizontalBias);
        int padTopPx = availableBottomPx - padSizePx - MathKt.roundToInt(freeHeightPx * normalized.verticalBias);
        return new PadBounds(areaLeftPx, areaWidthPx, padLeftPx, padTopPx, padSizePx, freeWidthPx, freeHeightPx);
    }

    /**
     * Sends each pad a cancel event (action 3, ACTION_CANCEL) so any gesture in progress ends,
     * recycling the event after dispatch, then reports every active pointer as inactive.
     */
    public final void releaseTouches() {
        for (Object item : touchViews) {
            View currentView = (TouchPadView) ((Pair) item).getFirst();
            long eventTime = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(eventTime, eventTime, 3, 0.0f, 0.0f, 0);
            currentView.dispatchTouchEvent(event);
            event.recycle();
        }

        // Iterates a copy because setPointerActive removes ids from activePointers.
        for (Number pointerId : (List<Number>) CollectionsKt.toList(activePointers)) {
            setPointerActive(pointerId.intValue(), false);
        }
    }

    /**
     * Does nothing when the id is already in the requested state, so pointerListener is called
     * only for actual changes, with the boxed id and the new state.
     */
    public final void setPointerActive(int pointerId, boolean active) {
        Integer value = pointerId;
        if (active == activePointers.contains(value)) {
            return;
        }

        if (active) {
            activePointers.add(value);
        } else {
            activePointers.remove(value);
        }
        pointerListener.invoke(value, active);
    }

    /**
     * Visible when forced by alwaysVisible, requested by show, or enabled by the show_touch or
     * touch_only preference; hiding, or releaseOnHide, releases touches first so no pointer stays
     * active on a pad that is gone.
     */
    public final void setVisible(boolean show) {
        this.visible = this.alwaysVisible || show || activity.getSharedPreferences("controllers", 0).getBoolean("show_touch", false)
                || activity.getSharedPreferences("controllers", 0).getBoolean("touch_only", false);
        if (!this.visible || this.releaseOnHide) {
            releaseTouches();
        }
        this.overlayLayout.setVisibility(this.visible && !this.releaseOnHide ? 0 : 8);
    }

    public final void updateFromDevices() {
        InputManager manager = this.inputManager;
        int[] deviceIds = manager.getInputDeviceIds();
        // Touch controls are requested only while no physical gamepad is attached
        boolean noGamepad = true;
        // Re-scans every device id on each call; the first non-virtual device that supports source
        // 1025 but not 4098 counts as a gamepad and ends the scan, and ids that yield no device
        // are skipped.
        for (int deviceId : deviceIds) {
            InputDevice device = manager.getInputDevice(deviceId);
            if (device != null && !device.isVirtual() && device.supportsSource(1025)
                    && !device.supportsSource(4098)) {
                noGamepad = false;
                break;
            }
        }
        this.setVisible(noGamepad);
    }

    @Override
    public final void onInputDeviceAdded(int i) {
        this.updateFromDevices();
    }

    @Override
    public final void onInputDeviceChanged(int i) {
    }

    @Override
    public final void onInputDeviceRemoved(int i) {
        this.updateFromDevices();
    }
}
