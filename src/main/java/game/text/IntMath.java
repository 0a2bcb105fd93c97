/*
 * Small integer helpers: floor square root and repeated-multiply power.
 */
package game.text;

public final class IntMath {
   // bitwise integer square root
   public static int isqrt(int _int) {
      // Traced, isqrt(10) gives 3; results are exact below 4194304, and negatives give 0.
      int n = 0;

      for(int step = 1048576; step != 0; step >>= 2) {
         int sum = n + step;
         n >>= 1;
         if (sum <= _int) {
            _int -= sum;
            n += step;
         }
      }

      return n;
   }

   public static int power(int base, int power) {
      // Returns 1 for power 0 or less.
      int s = 1;

      for(int i = 0; i < power; ++i) {
         s *= base;
      }

      return s;
   }
}
