/*
 * Holds an already loaded Typeface as a ValueHolder; loaded is always true and getValue returns
 * the stored typeface.
 */
package unnamed;

import android.graphics.Typeface;

public final class TypefaceValue implements ValueHolder {
   public final Object typeface;
   public final boolean loaded;

   public TypefaceValue(Typeface typeface) {
      this.typeface = typeface;
      this.loaded = true;
   }

   @Override
   public final Object getValue() {
      return this.typeface;
   }
}
