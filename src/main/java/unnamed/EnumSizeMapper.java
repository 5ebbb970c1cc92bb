/*
 * One-argument function that maps a Selector to a value, with the kind of value chosen by the type
 * byte given at construction. The first two ordinals give a fixed result: 1f, or a TextUnit
 * holding TextUnit.DEFAULT. The third ordinal reads values.floatValue or values.longValue. Only
 * type and values are kept from the constructor.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class EnumSizeMapper extends Lambda implements Function1 {
  public EnumSizeMapper(Scope scope, Params params, ValueSet values, byte type) {
    super(1);
    this.type = type;
    this.values = values;
  }

  @Override
  public final Object invoke(Object obj) {
    byte type = this.type;
    ValueSet values = this.values;
    // Type 0 maps the selector to a float, any other type to a TextUnit
    switch (type) {
      case 0:
        Selector size = (Selector) obj;
        switch (size.ordinal()) {
          case 0:
          case 1:
            return Float.valueOf(1);

          case 2:
            return Float.valueOf(values.floatValue);

          // Any later ordinal is reported through Errors.noBranchMatched and the call yields null.
          default:
            Errors.noBranchMatched();
            return null;
        }
      default:
        Selector selector = (Selector) obj;
        long packed = TextUnit.DEFAULT;
        switch (selector.ordinal()) {
          case 0:
          case 1:
            break;

          case 2:
            packed = values.longValue;
            break;

          default:
            Errors.noBranchMatched();
            return null;
        }
        return new TextUnit(packed);
    }
  }

  public final byte type;
  public final ValueSet values;
}
