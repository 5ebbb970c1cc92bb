/*
 * Stores one pad's layout as five floats keyed by side. Reads fall back to scale 1, biases 0.1,
 * rotation 0 and opacity 0.8.
 */
package unnamed

import android.content.SharedPreferences

/** Reads one side's pad from the "touch_layout" preferences: "<side>_scale", "<side>_x", "<side>_y", "<side>_rotation", "<side>_alpha". */
fun readLayout(prefs: SharedPreferences, side: String): PadLayout = PadLayout(
    prefs.getFloat(side + "_scale", 1f),
    prefs.getFloat(side + "_x", 0.1f),
    prefs.getFloat(side + "_y", 0.1f),
    prefs.getFloat(side + "_rotation", 0f),
    prefs.getFloat(side + "_alpha", 0.8f),
)

/**
 * Uses the same five keys as readLayout, so a written pad reads back the same. It only queues the
 * values; the caller must call apply() or commit().
 */
fun writeLayout(editor: SharedPreferences.Editor, side: String, pad: PadLayout) {
    editor.putFloat(side + "_scale", pad.scale)
        .putFloat(side + "_x", pad.horizontalBias)
        .putFloat(side + "_y", pad.verticalBias)
        .putFloat(side + "_rotation", pad.dialRotation)
        .putFloat(side + "_alpha", pad.alpha)
}
