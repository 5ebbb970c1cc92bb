/*
 * Computes one fling friction constant at class load: ln(0.78) / ln(0.90), about 2.36.
 */
package unnamed;

public abstract class FlingConstants {
  public static final float flingFriction;

  static {
    double log = 0.90;
    double logChange = 0.78;
    flingFriction = (float) (Math.log(logChange) / Math.log(log));
  }
}
