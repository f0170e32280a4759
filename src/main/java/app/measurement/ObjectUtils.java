/*
 * Null-safe equality: the same reference, including two nulls, is equal; otherwise
 * first.equals(second) decides.
 */
package app.measurement;

public final class ObjectUtils {
  public static boolean objectsEqual(Object first, Object second) {
    if (first != second) {
      if (first == null) return false;
      if (!first.equals(second)) return false;
    }
    return true;
  }
}
