/*
 * Lets the user bind each named game button to an input on a chosen controller, and saves those
 * bindings. Observable state values hold the connected devices, the selected device id, the loaded
 * mapping, the button waiting to be bound, a status line and three touch settings. refreshDevices
 * reloads this state when the activity is created or resumed and when a device is added, changed
 * or removed; the device listener is registered in onResume and removed in onPause. Joystick
 * motion from the selected device updates the status line; while a button is pending, the first
 * qualifying axis movement becomes a mapping string. saveMapping stores that string per device
 * descriptor in the "controllers" preferences.
 */
package io.github.talronor.opencmr2;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Window;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import unnamed.ContentLambda;
import unnamed.ControllerUtilsKt;
import unnamed.EntryFormatter;
import unnamed.InputManagerProvider;
import unnamed.MappingStrings;
import unnamed.MotionRangeSelector;
import unnamed.WindowCallbackWrapper;
import unnamed.ComposableLambda;
import unnamed.LazyValue;
import unnamed.MutableValue;
import unnamed.SnapshotStateKt;
import unnamed.WindowSetupKt;
import unnamed.ComposeBaseActivity;
import unnamed.ActivityContentKt;

public final class ControllerActivity extends ComposeBaseActivity implements InputManager.InputDeviceListener {
    /**
     * Pairs each mapping key with an integer. The four keys leftx, lefty, lefttrigger and
     * righttrigger are the ones dispatchGenericMotionEvent checks to choose the mapping form.
     */
    public static final List BUTTONS;

    static {
        BUTTONS = CollectionsKt.listOf(new Pair[]{
                new Pair("a", 2131558440),
                new Pair("b", 2131558442),
                new Pair("x", 2131558464),
                new Pair("y", 2131558465),
                new Pair("leftshoulder", 2131558447),
                new Pair("rightshoulder", 2131558451),
                new Pair("start", 2131558585),
                new Pair("back", 2131558454),
                new Pair("dpup", 2131558463),
                new Pair("dpdown", 2131558445),
                new Pair("dpleft", 2131558448),
                new Pair("dpright", 2131558453),
                new Pair("leftx", 2131558456),
                new Pair("lefty", 2131558455),
                new Pair("righttrigger", 2131558569),
                new Pair("lefttrigger", 2131558572)
        });
    }

    /**
     * Created on first use. onResume and onPause use it to register and remove this activity as
     * the device listener.
     */
    public final LazyValue inputManager = new LazyValue(new InputManagerProvider(this, (byte) 0));
    public final MutableValue connectedDevices = SnapshotStateKt.mutableStateOf(CollectionsKt.emptyList());
    public final MutableValue selectedDeviceId = SnapshotStateKt.mutableStateOf(null);
    public final MutableValue currentMapping = SnapshotStateKt.mutableStateOf(MapsKt.emptyMap());
    public final MutableValue pendingButton = SnapshotStateKt.mutableStateOf(null);
    public final MutableValue statusText = SnapshotStateKt.mutableStateOf("");
    public final MutableValue showTouchControls = SnapshotStateKt.mutableStateOf(false);
    public final MutableValue touchOnly = SnapshotStateKt.mutableStateOf(false);
    public final MutableValue touchVibration = SnapshotStateKt.mutableStateOf(true);
    /**
     * Keyed by Pair(device id, axis) and holding the latest raw value. It is written for every
     * axis of each handled event, including axes inside the dead zone.
     */
    public final LinkedHashMap lastAxisValues = new LinkedHashMap<>();
    /**
     * Same key as lastAxisValues, giving the rest value of an axis. While it has no entry for an
     * axis, the min-or-zero fallback in dispatchGenericMotionEvent applies.
     */
    public Map axisCalibration = MapsKt.emptyMap();

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        InputDevice selectedDevice = this.selectedDevice();
        // Only joystick events from the selected device are handled here; everything else goes to
        // the default dispatch at the end.
        if (selectedDevice != null && event.getDeviceId() == selectedDevice.getId() && event.isFromSource(InputDevice.SOURCE_JOYSTICK)) {
            // Joystick axes without the hat axes (15 and 16), one range per axis
            List<InputDevice.MotionRange> stickRanges = new ArrayList<>();
            for (InputDevice.MotionRange range : selectedDevice.getMotionRanges()) {
                if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0 && range.getAxis() != MotionEvent.AXIS_HAT_X && range.getAxis() != MotionEvent.AXIS_HAT_Y) {
                    stickRanges.add(range);
                }
            }
            Set<Integer> seenStickAxes = new HashSet<>();
            List<InputDevice.MotionRange> uniqueStickRanges = new ArrayList<>();
            for (InputDevice.MotionRange range : stickRanges) {
                if (seenStickAxes.add(range.getAxis())) {
                    uniqueStickRanges.add(range);
                }
            }
            // The index written into an axis mapping is the position in this hat-free, per-axis
            // list after sorting. Changing the filter or the comparator changes the numbers
            // produced for new bindings relative to ones already saved.
            List sortedStickRanges = CollectionsKt.sortedWith(uniqueStickRanges, new MotionRangeSelector((byte) 7));
            String pendingButton = this.getPendingButton();

            // All joystick axes, one range per axis
            List<InputDevice.MotionRange> joystickRanges = new ArrayList<>();
            for (InputDevice.MotionRange range : selectedDevice.getMotionRanges()) {
                if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                    joystickRanges.add(range);
                }
            }
            // Keeps the first range of each axis so that every axis is checked only once per
            // event, even when the device lists it under several sources.
            Set<Integer> seenAxes = new HashSet<>();
            List<InputDevice.MotionRange> uniqueRanges = new ArrayList<>();
            for (InputDevice.MotionRange range : joystickRanges) {
                if (seenAxes.add(range.getAxis())) {
                    uniqueRanges.add(range);
                }
            }

            for (InputDevice.MotionRange range : uniqueRanges) {
                float axisValue = event.getAxisValue(range.getAxis());
                Pair axisKey = new Pair(selectedDevice.getId(), range.getAxis());
                Float calibrated = (Float) this.axisCalibration.get(axisKey);
                float restValue;
                // A calibrated rest value wins. Otherwise an axis whose range never goes below
                // zero, such as a 0..1 trigger, rests at its minimum, and centred sticks rest at
                // 0.
                if (calibrated != null) {
                    restValue = calibrated;
                } else if (range.getMin() >= 0.0F && range.getAxis() != MotionEvent.AXIS_HAT_X && range.getAxis() != MotionEvent.AXIS_HAT_Y) {
                    restValue = range.getMin();
                } else {
                    restValue = 0.0F;
                }

                this.lastAxisValues.put(axisKey, axisValue);
                // Dead zone is the larger of twice the flat value and 30% of the full range. For a
                // -1..1 stick with flat 0.1 that is max(0.2, 0.6) = 0.6, so 0.5 is ignored and 0.7
                // passes; for a 0..1 trigger with flat 0 it is 0.3.
                if (Math.abs(axisValue - restValue) < Math.max(range.getFlat() * 2.0F, range.getRange() * 0.3F)) {
                    continue;
                }

                // The status line updates for any movement past the dead zone, even when no button
                // is waiting to be bound.
                String status = String.format(MotionEvent.axisToString(range.getAxis()) + ": %.2f", axisValue);
                this.statusText.setValue(status);
                if (pendingButton == null) {
                    continue;
                }

                // Direction is measured against the rest value, so a trigger resting at 0 pressed
                // to 0.8 counts as positive.
                boolean positive = axisValue > restValue;
                // Hat axes map to the d-pad buttons 11..14
                int axis = range.getAxis();
                Integer hatButton;
                if (axis == MotionEvent.AXIS_HAT_X) {
                    hatButton = positive ? 14 : 13;
                } else if (axis == MotionEvent.AXIS_HAT_Y) {
                    hatButton = positive ? 12 : 11;
                } else {
                    hatButton = null;
                }

                // The two stick keys take a whole axis, so a hat movement is not bound to them.
                boolean stickTarget = pendingButton.equals("leftx") || pendingButton.equals("lefty");
                if (hatButton == null) {
                    int axisIndex = -1;
                    for (int index = 0; index < sortedStickRanges.size(); index++) {
                        if (((InputDevice.MotionRange) sortedStickRanges.get(index)).getAxis() == range.getAxis()) {
                            axisIndex = index;
                            break;
                        }
                    }
                    if (axisIndex >= 0) {
                        // Button and d-pad keys get the signed form built by joinIndex ("+a" or
                        // "-a"). Stick and trigger keys get the form built by joinWithIndex, with
                        // "~" added for a negative move. Returning true stops the scan after the
                        // first binding saved by this event.
                        this.saveMapping(!stickTarget && !pendingButton.equals("lefttrigger") && !pendingButton.equals("righttrigger")
                                ? MappingStrings.joinIndex(axisIndex, positive ? "+a" : "-a")
                                : MappingStrings.joinWithIndex("a", positive ? "" : "~", axisIndex));
                        return true;
                    }
                    continue;
                }

                // For example, pushing the hat right while "b" is pending saves "b14".
                if (!stickTarget) {
                    this.saveMapping("b" + hatButton);
                    return true;
                }
                // When a stick key is pending, a hat movement ends the scan without saving
                // anything, and the event is still consumed.
                break;
            }
            // Events from the selected joystick are consumed here whether or not a binding was
            // made.
            return true;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    /**
     * Does nothing when no button is pending or no device is selected. Otherwise it writes the
     * updated mapping for the selected device, then clears the pending button and reloads
     * currentMapping.
     */
    public final void saveMapping(String mapping) {
        String button = this.getPendingButton();
        if (button != null) {
            InputDevice device = this.selectedDevice();
            if (device != null) {
                Map saved = ControllerUtilsKt.loadMapping(this, device);
                LinkedHashMap updated = new LinkedHashMap<>(saved);
                // Clear any other button that already uses this mapping
                for (Map.Entry entry : (Set<Map.Entry>) MapsKt.toMap(updated).entrySet()) {
                    String key = (String) entry.getKey();
                    if (ControllerUtilsKt.stringsEqual((String) entry.getValue(), mapping) && !ControllerUtilsKt.stringsEqual(key, button)) {
                        updated.put(key, "");
                    }
                }

                // The map keeps insertion order, so existing keys keep their place and a new key
                // is added at the end of the stored string.
                updated.put(button, mapping);
                SharedPreferences preferences = this.getSharedPreferences("controllers", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(device.getDescriptor(), CollectionsKt.joinToString(updated.entrySet(), ",", "", "", -1, "...", new EntryFormatter((byte) 28)));
                // apply writes asynchronously. updateMappingState then reads the mapping back
                // through loadMapping.
                editor.apply();
                this.setPendingButton(null);
                this.updateMappingState();
            }
        }
    }

    /**
     * Returns null when no id is selected or when the selected device is no longer in the
     * connected list.
     */
    public final InputDevice selectedDevice() {
        for (Object device : (List) this.connectedDevices.getValue()) {
            int id = ((InputDevice) device).getId();
            Integer selectedId = (Integer) this.selectedDeviceId.getValue();
            if (selectedId != null && id == selectedId) {
                return (InputDevice) device;
            }
        }
        return null;
    }

    public final String getPendingButton() {
        return (String) this.pendingButton.getValue();
    }

    /**
     * If the selected device is still connected, only its mapping is reloaded. Otherwise the first
     * device is selected, or none if the list is empty, and any pending button is dropped because
     * it belonged to the old selection.
     */
    public final void refreshDevices() {
        this.connectedDevices.setValue(ControllerUtilsKt.listControllers());
        List devices = (List) this.connectedDevices.getValue();
        for (Object device : devices) {
            int id = ((InputDevice) device).getId();
            Integer selectedId = (Integer) this.selectedDeviceId.getValue();
            if (selectedId != null && id == selectedId) {
                this.updateMappingState();
                return;
            }
        }

        InputDevice first = (InputDevice) CollectionsKt.firstOrNull((List) this.connectedDevices.getValue());
        this.selectedDeviceId.setValue(first != null ? Integer.valueOf(first.getId()) : null);
        this.setPendingButton(null);
        this.updateMappingState();
    }

    public final void updateMappingState() {
        InputDevice device = this.selectedDevice();
        // With no selected device, currentMapping becomes an empty map rather than null.
        Map mapping = device != null ? ControllerUtilsKt.loadMapping(this, device) : null;
        this.currentMapping.setValue(mapping == null ? MapsKt.emptyMap() : mapping);
    }

    public final void setPendingButton(String value) {
        this.pendingButton.setValue(value);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window.Callback callback = this.getWindow().getCallback();
        this.getWindow().setCallback(new WindowCallbackWrapper(callback, this));
        WindowSetupKt.enableEdgeToEdge(this);
        // These three defaults (false, false, true) match the initial values of the fields.
        this.showTouchControls.setValue(this.getSharedPreferences("controllers", Context.MODE_PRIVATE).getBoolean("show_touch", false));
        this.touchOnly.setValue(this.getSharedPreferences("controllers", Context.MODE_PRIVATE).getBoolean("touch_only", false));
        this.touchVibration.setValue(this.getSharedPreferences("controllers", Context.MODE_PRIVATE).getBoolean("touch_vibration", true));
        // Runs before setContent so the first composition already sees the device list and its
        // mapping.
        this.refreshDevices();
        ActivityContentKt.setContent(this, new ComposableLambda(-747558384, true, new ContentLambda(this, (byte) 1)));
    }

    @Override
    public final void onInputDeviceAdded(int deviceId) {
        // The device id is ignored; any add, change or removal triggers a full refresh.
        this.refreshDevices();
    }

    @Override
    public final void onInputDeviceChanged(int deviceId) {
        this.refreshDevices();
    }

    @Override
    public final void onInputDeviceRemoved(int deviceId) {
        this.refreshDevices();
    }

    @Override
    public final void onPause() {
        ((InputManager) this.inputManager.getValue()).unregisterInputDeviceListener(this);
        // A binding left waiting when the activity pauses is cancelled rather than completed after
        // resume.
        this.setPendingButton(null);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        ((InputManager) this.inputManager.getValue()).registerInputDeviceListener(this, new Handler(Looper.getMainLooper()));
        this.refreshDevices();
    }
}
