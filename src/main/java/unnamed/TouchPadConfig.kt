package unnamed

/** A key of a pad: the key code it sends, its icon and its label. */
class KeyButton(@JvmField val keyCode: Int, @JvmField val iconRes: Int, @JvmField val label: String)

/** The dial's keys, each a sector of the dial; iconPercent is each key icon's size in percent of the pad. */
class DialSpec(@JvmField val iconPercent: Int, @JvmField val keys: List<*>)

/**
 * A round button on the pad's arc. Slot n sits (n - 1) * 45 degrees counterclockwise from the
 * right, turned by the pad's dial rotation; arcStart is its distance from the pad's centre, in pad
 * sizes.
 */
abstract class DialItem(@JvmField val slot: Int, @JvmField val arcStart: Float)

class DialButton(slot: Int, arcStart: Float, @JvmField val key: KeyButton) : DialItem(slot, arcStart)

/** A button with no key and no label: tapping it runs its action. */
class DialCustomItem(slot: Int, arcStart: Float, @JvmField val action: Runnable) : DialItem(slot, arcStart)

/** dialRadiusPermille: the dial's radius in thousandths of half the pad size. */
class PadConfig(@JvmField val dialRadiusPermille: Int)

/** vibration: 2 for a short tick on each press, 1 for none. */
class TouchPadConfig(@JvmField val dial: DialSpec, @JvmField val buttons: List<*>, @JvmField val vibration: Int, @JvmField val pad: PadConfig)
