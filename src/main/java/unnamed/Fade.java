package unnamed;

/** A fade with a target alpha and an animation spec. */
public final class Fade {
  /**
   * Creates a new Fade with the target alpha and animation spec.
   *
   * @param alpha The fade target alpha.
   * @param animationSpec The animation specification for the fade.
   */
  public Fade(float alpha, AnimationSpec animationSpec) {
    this.alpha = alpha;
    this.animationSpec = animationSpec;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof Fade)) return false;

    Fade fade = (Fade) other;

    // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f. This matches
    // Float.hashCode, so equals and hashCode agree.
    if (Float.compare(alpha, fade.alpha) != 0) return false;
    if (!Objects2.areEqual(animationSpec, fade.animationSpec)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = Float.hashCode(alpha);
    // animationSpec is dereferenced directly, so a null spec throws here.
    result = 31 * result + animationSpec.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "Fade(alpha=" + alpha + ", animationSpec=" + animationSpec + ")";
  }

  public final float alpha;

  public final AnimationSpec animationSpec;
}
