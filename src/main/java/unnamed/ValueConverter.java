/*
 * Converts a value to or from vector form, the direction chosen by conversionType: 0 and 2 unpack
 * an offset or size into two ints, 1 and 3 round and pack them back, 4 and 5 map a rectangle to
 * and from four components, 6 and 7 unwrap one inner value, and any other code returns the input
 * cast to PlainValue.
 */
package unnamed;

public final class ValueConverter implements ValueTransform {
   public final byte conversionType;

   public ValueConverter(byte conversionType) {
      this.conversionType = conversionType;
   }

   @Override
   public final Object convert(Object value) {
      switch (this.conversionType) {
         case 0: {
            PackedOffset offset = (PackedOffset) value;
            long packed = offset.packed;
            // The high 32 bits hold the first coordinate and the low 32 the second; the int cast
            // restores the low half's sign.
            return new Vec2((int) (packed >> 32), (int) (0xffffffffL & packed));
         }
         case 1: {
            Vec2 vector = (Vec2) value;
            int x = Math.round(vector.v1);
            // Masking the second value keeps a negative from filling the high half: 3 and -1 pack
            // to 0x00000003FFFFFFFF and unpack back to 3 and -1.
            long packed = Math.round(vector.v2) & 0xffffffffL | (long) x << 32;
            return new PackedOffset(packed);
         }
         case 2: {
            PackedSize size = (PackedSize) value;
            long packed = size.packed;
            return new Vec2((int) (packed >> 32), (int) (0xffffffffL & packed));
         }
         case 3: {
            Vec2 vector = (Vec2) value;
            int roundedWidth = Math.round(vector.v1);
            // Sizes are clamped at zero, so (-2.4, 5.6) packs as width 0 and height 6.
            int width = roundedWidth < 0 ? 0 : roundedWidth;
            int roundedHeight = Math.round(vector.v2);
            int height = roundedHeight >= 0 ? roundedHeight : 0;
            return new PackedSize((long) width << 32 | 0xffffffffL & height);
         }
         case 4: {
            FloatRect rect = (FloatRect) value;
            return new Vec4(rect.left, rect.top, rect.right, rect.bottom);
         }
         case 5: {
            Vec4 vector = (Vec4) value;
            return new FloatRect(vector.v1, vector.v2, vector.v3, vector.v4);
         }
         case 6:
            return ((Vec1) value).value;
         case 7:
            return ((WrappedValue) value).inner;
         default: {
            PlainValue plain = (PlainValue) value;
            return plain;
         }
      }
   }
}
