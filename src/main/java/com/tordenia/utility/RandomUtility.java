package com.tordenia.utility;

import java.util.Random;

/**
 * Random picks for shuffle play, and float comparisons within a small tolerance.
 */
public class RandomUtility {

  /**
   * Floats closer than this count as equal: a speed of 1.2000001f matches 1.2f.
   */
  private static final float EPSILON = 0.0001f;

  private static final Random RANDOM = new Random();

  /**
   * A random index into a list of the given size, from 0 to size - 1; the list must not be
   * empty.
   */
  public static int nextIndex(int size) {
    return RANDOM.nextInt(size);
  }

  public static boolean isApproximatelyEqual(float a, float b) {
    return Math.abs(a - b) < EPSILON;
  }

  public static boolean isZero(float value) {
    return isApproximatelyEqual(value, 0f);
  }

  public static boolean isZero(long value) {
    return value == 0L;
  }

  public static boolean isOne(float value) {
    return isApproximatelyEqual(value, 1f);
  }
}
