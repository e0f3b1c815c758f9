/*
 * Holds ten fixed integer values in one public, static, shared array.
 */
package com.sp.tp.ys;

public final class ResIds {
  public static final int[] ids = new int[]{
    2130903572, 2130903573, 2130903574, 2130903575, 2130903576, 2130903577, 2130903578,
    2130903579, 2130903580, 2130903581};
}
