/*
 * Turns touches into key presses for one pad and draws the pad. On each touch event, every pointer
 * is mapped to a target by targetAt. setHeld compares that target with what the pointer held
 * before, so sliding a finger from one key onto another releases the old key before pressing the
 * new one. send turns a target into a (key code, pressed) pair on the runner, or runs a custom
 * button's action, with an optional haptic tick. The geometry is worked out again from the view
 * size and the spacings on every call, so the setters only need to invalidate; onDraw reads held
 * to colour the pressed keys.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import kotlin.Pair;

/**
 * One touch pad: a dial split into one sector per key, and round buttons on an arc around it. The
 * pad is the square left inside the view by its spacing. Presses and releases go out through the
 * runner, as (key code, pressed) pairs.
 */
public final class TouchPadView extends View {
    public static final Object sharedState = new Object();
    /** A button's diameter in pad sizes. */
    private static final float BUTTON_SIZE = 0.3f;

    public final TouchPadConfig config;
    public final TaskRunner runner = new TaskRunner();
    /** What each pointer id holds: a DialItem or a KeyButton of the dial. */
    private final SparseArray<Object> held = new SparseArray<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int spacingLeft;
    private int spacingTop;
    private int spacingRight;
    private int spacingBottom;
    private float secondaryDialRotation;

    public TouchPadView(TouchPadConfig config, Context context) {
        super(context);
        this.config = config;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public int getSpacingLeft() { return spacingLeft; }

    public int getSpacingTop() { return spacingTop; }

    public int getSpacingRight() { return spacingRight; }

    public int getSpacingBottom() { return spacingBottom; }

    public float getSecondaryDialRotation() { return secondaryDialRotation; }

    public void setSpacingLeft(int value) { spacingLeft = value; invalidate(); }

    public void setSpacingTop(int value) { spacingTop = value; invalidate(); }

    public void setSpacingRight(int value) { spacingRight = value; invalidate(); }

    public void setSpacingBottom(int value) { spacingBottom = value; invalidate(); }

    public void setSecondaryDialRotation(float value) { secondaryDialRotation = value; invalidate(); }

    /**
     * The largest square that fits once the spacings are taken off, never below 0. For example, a
     * 1000 by 600 view with 50 spacing on each side gives min(900, 500) = 500. The square is
     * anchored at the left and top spacing, so any spare width or height is left to the right or
     * below.
     */
    private float padSize() {
        return Math.max(0, Math.min(getWidth() - spacingLeft - spacingRight, getHeight() - spacingTop - spacingBottom));
    }

    private float centerX() { return spacingLeft + padSize() / 2f; }

    private float centerY() { return spacingTop + padSize() / 2f; }

    /**
     * For example, a 500 pad with dialRadiusPermille 800 gives 250 * 800 / 1000 = 200.
     */
    private float dialRadius() { return padSize() / 2f * config.pad.dialRadiusPermille / 1000f; }

    /** The centre of a button, as {x, y}. */
    private float[] buttonCenter(DialItem item) {
        // The angle is negated because screen y grows downward, so negative degrees turn
        // counterclockwise on screen. With no rotation, slot 3 gives -90 degrees, straight above
        // the centre; a positive rotation turns every button clockwise.
        double angle = Math.toRadians(-(item.slot - 1) * 45.0 + secondaryDialRotation);
        float distance = item.arcStart * padSize();
        return new float[]{centerX() + (float) (distance * Math.cos(angle)), centerY() + (float) (distance * Math.sin(angle))};
    }

    /** The button or dial key under a point, or null. */
    public Object targetAt(float x, float y) {
        // Buttons are tested before the dial and in list order, so a button lying over the dial
        // wins, and the earlier of two overlapping buttons wins.
        for (Object item : config.buttons) {
            float[] center = buttonCenter((DialItem) item);
            if (Math.hypot(x - center[0], y - center[1]) <= BUTTON_SIZE * padSize() / 2f) {
                return item;
            }
        }
        float dx = x - centerX();
        // y is flipped so that dy points up and atan2 gives counterclockwise angles, matching the
        // order in which onDraw lays out the sectors.
        float dy = centerY() - y;
        int count = config.dial.keys.size();
        // An empty dial, or a point beyond the dial's radius, hits nothing; this also keeps the
        // division by count below from seeing zero.
        if (count == 0 || Math.hypot(dx, dy) > dialRadius()) {
            return null;
        }
        double sector = 360.0 / count;
        // Adding half a sector centres sector 0 on the right, and adding 720 keeps the value
        // positive before the modulo. With 4 keys a sector is 90 degrees, so a point straight up
        // has atan2 90 and gives (90 + 45 + 720) % 360 = 135, which is index 1.
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + sector / 2 + 720.0) % 360.0;
        // The extra % count keeps the index below count even if the division lands exactly on
        // count.
        return config.dial.keys.get((int) (angle / sector) % count);
    }

    /**
     * Giving the same target again does nothing, so a finger resting on a key sends no repeats.
     * Otherwise the old target is released before the new one is pressed, and a null target frees
     * the pointer's entry. Targets are compared by identity, since they are the config's own
     * objects.
     */
    private void setHeld(int pointerId, Object target) {
        Object previous = held.get(pointerId);
        if (previous == target) {
            return;
        }
        if (previous != null) {
            send(previous, false);
        }
        if (target == null) {
            held.remove(pointerId);
        } else {
            held.put(pointerId, target);
            send(target, true);
        }
        invalidate();
    }

    /**
     * A DialButton sends its key, and a dial sector is itself a KeyButton. A DialCustomItem has no
     * key, so it runs its action on press only and its release does nothing. When vibration is 2,
     * every press ticks, custom items included.
     */
    private void send(Object target, boolean pressed) {
        KeyButton key = target instanceof DialButton ? ((DialButton) target).key : target instanceof KeyButton ? (KeyButton) target : null;
        if (pressed && config.vibration == 2) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (key != null) {
            runner.events.tryEmit(new Pair<>(key.keyCode, pressed));
        } else if (pressed && target instanceof DialCustomItem) {
            ((DialCustomItem) target).action.run();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL) {
            // Runs backwards because setHeld removes entries from held while the loop walks over
            // it; every held key gets its release.
            for (int index = held.size() - 1; index >= 0; index--) {
                setHeld(held.keyAt(index), null);
            }
            return true;
        }
        boolean onPad = false;
        for (int index = 0; index < event.getPointerCount(); index++) {
            // Every pointer is resolved again on each event, so moves go through the same path as
            // presses. Only the pointer that went up is lifted, and on ACTION_UP, which ends the
            // gesture, that is the last one.
            boolean lifted = action == MotionEvent.ACTION_UP || (action == MotionEvent.ACTION_POINTER_UP && index == event.getActionIndex());
            Object target = lifted ? null : targetAt(event.getX(index), event.getY(index));
            setHeld(event.getPointerId(index), target);
            onPad |= target != null;
        }
        // A first touch off the pad is left to the game beneath.
        return action != MotionEvent.ACTION_DOWN || onPad;
    }

    /**
     * A linear search by identity over the held values; onDraw calls it for each sector and each
     * button to choose the pressed or idle colour.
     */
    private boolean isHeld(Object target) {
        for (int index = 0; index < held.size(); index++) {
            if (held.valueAt(index) == target) {
                return true;
            }
        }
        return false;
    }

    private void drawIcon(Canvas canvas, KeyButton key, float x, float y, float size) {
        // A null key, as custom buttons pass, draws no icon and shows the keyboard string as its
        // label.
        Drawable icon = key == null ? null : getContext().getDrawable(key.iconRes);
        if (icon != null) {
            icon.setBounds((int) (x - size / 2), (int) (y - size / 2), (int) (x + size / 2), (int) (y + size / 2));
            icon.draw(canvas);
        }
        paint.setColor(Color.WHITE);
        // The label is a quarter of the icon size, at least 10 pixels, and is drawn one text
        // height below the icon's bottom edge.
        paint.setTextSize(Math.max(10f, size / 4f));
        canvas.drawText(key == null ? getContext().getString(io.github.talronor.opencmr2.R.string.key_keyboard) : key.label, x, y + size / 2 + paint.getTextSize(), paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = padSize();
        // Nothing is drawn while the spacings leave no room for the pad.
        if (size <= 0) {
            return;
        }
        float cx = centerX();
        float cy = centerY();
        float radius = dialRadius();
        RectF dial = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        int count = config.dial.keys.size();
        // max(1, count) keeps this from dividing by zero; with no keys the loop below does not
        // run.
        float sector = 360f / Math.max(1, count);
        // Each sector starts one degree late and sweeps two degrees short, which leaves a
        // two-degree gap between neighbours.
        for (int index = 0; index < count; index++) {
            KeyButton key = (KeyButton) config.dial.keys.get(index);
            paint.setColor(isHeld(key) ? 0xCC3D8BFD : 0x99202A36);
            // Sector index is centred index * sector degrees counterclockwise from the right.
            canvas.drawArc(dial, -index * sector - sector / 2 + 1, sector - 2, true, paint);
            double middle = Math.toRadians(-index * sector);
            float iconSize = size * config.dial.iconPercent / 100f;
            // The icon sits at 55% of the radius along the middle of its sector, raised by a
            // quarter of its size to leave room for the label below it.
            drawIcon(canvas, key, cx + (float) (radius * 0.55 * Math.cos(middle)), cy + (float) (radius * 0.55 * Math.sin(middle)) - iconSize / 4, iconSize);
        }
        for (Object item : config.buttons) {
            float[] center = buttonCenter((DialItem) item);
            paint.setColor(isHeld(item) ? 0xCC3D8BFD : 0x99202A36);
            canvas.drawCircle(center[0], center[1], BUTTON_SIZE * size / 2f, paint);
            // The icon is half the button's diameter and is raised by a quarter of the icon size
            // to make room for the label.
            drawIcon(canvas, item instanceof DialButton ? ((DialButton) item).key : null, center[0], center[1] - BUTTON_SIZE * size / 8, BUTTON_SIZE * size / 2f);
        }
    }
}
