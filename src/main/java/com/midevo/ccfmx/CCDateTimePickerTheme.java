/*
 * Holds process-wide date and time picker settings in static fields: a theme resource id that
 * starts at 5, and a 24-hour flag that starts as true.
 */
package com.midevo.ccfmx;

public class CCDateTimePickerTheme {
  private static int themeResId = 5;
  private static boolean is24HourView = true;

  public static int getTheme() {
    return themeResId;
  }

  public static void setTheme(int resId) {
    themeResId = resId;
  }

  public static boolean getIs24HourView() {
    return is24HourView;
  }

  public static void setIs24HourView(boolean is24) {
    is24HourView = is24;
  }
}
