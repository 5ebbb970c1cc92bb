/*
 * Converts sizes by a fixed font scale factor: scale multiplies and unscale divides, so with a
 * factor of 1.5 the value 10 scales to 15 and unscales back to 10, up to float rounding; a zero
 * factor makes unscale return infinity or NaN. Equality and hashing use only the factor, compared
 * with Float.compare, so NaN equals NaN while 0.0 and -0.0 differ.
 */
package unnamed;

public final class LinearFontScaleConverter implements ScaleConverter {
    public final float fontScale;

    public LinearFontScaleConverter(float f) {
        this.fontScale = f;
    }

    @Override
    public final float unscale(float f) {
        return f / this.fontScale;
    }

    @Override
    public final float scale(float f) {
        return f * this.fontScale;
    }

    @Override
    public final boolean equals(Object o) {
        LinearFontScaleConverter other;

        if (this == o) {
            return true;
        }
        if (!(o instanceof LinearFontScaleConverter)) {
            return false;
        }
        other = (LinearFontScaleConverter) o;
        return Float.compare(this.fontScale, other.fontScale) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.fontScale);
    }

    @Override
    public final String toString() {
        return "LinearFontScaleConverter(fontScale=" + this.fontScale + ")";
    }

}
