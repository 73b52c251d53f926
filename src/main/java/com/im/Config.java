/*
 * One app-wide debug switch, false by default and changeable at run time.
 */
package com.im;

public class Config
{
  public static boolean IS_DEBUG = false;
}
