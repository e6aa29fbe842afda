/**
 * Integer helpers for the fixed-point physics and drawing code.
 */
public class MathUtil {
   /**
    * The floor of the square root of n, and 0 for n <= 0, which a square that overflowed the int
    * range can give. A double holds every int exactly, so the truncated root is exact.
    */
   public static final int sqrt(int n) {
      if(n <= 0) {
         return 0;
      }
      return (int)Math.sqrt(n);
   }
}
