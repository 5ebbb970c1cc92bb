package unnamed

/**
 * Where one touch pad sits: its size factor, its biases (0 hugs the outer edge or the bottom, 1 the
 * centre line or the top), the turn of its button arc in degrees, and its opacity.
 */
data class PadLayout(
    @JvmField val scale: Float,
    @JvmField val horizontalBias: Float,
    @JvmField val verticalBias: Float,
    @JvmField val dialRotation: Float,
    @JvmField val alpha: Float,
) {
    /** Scale within 0.5..1.6, biases within 0..1, rotation within -180..180 and opacity within 0.2..1. */
    fun normalized(): PadLayout = PadLayout(
        scale.coerceIn(0.5f, 1.6f),
        horizontalBias.coerceIn(0f, 1f),
        verticalBias.coerceIn(0f, 1f),
        ((dialRotation % 360f) + 540f) % 360f - 180f,
        alpha.coerceIn(0.2f, 1f),
    )
}

/** Both pads, and whether they keep clear of a display cutout. */
data class TouchLayout(@JvmField val left: PadLayout, @JvmField val right: PadLayout, @JvmField val avoidCutout: Boolean) {
    fun normalized(): TouchLayout = TouchLayout(left.normalized(), right.normalized(), avoidCutout)

    fun withBounds(isLeft: Boolean, pad: PadLayout): TouchLayout = if (isLeft) copy(left = pad) else copy(right = pad)
}

/**
 * A pad's place in overlay pixels: its half (areaLeft, areaWidth), the pad square (padLeft, padTop,
 * padSize), and the free width and height that its biases spread over.
 */
data class PadBounds(
    @JvmField val areaLeft: Int,
    @JvmField val areaWidth: Int,
    @JvmField val padLeft: Int,
    @JvmField val padTop: Int,
    @JvmField val padSize: Int,
    @JvmField val width: Int,
    @JvmField val height: Int,
)

data class EdgeInsets(@JvmField val left: Int, @JvmField val top: Int, @JvmField val right: Int, @JvmField val bottom: Int)
