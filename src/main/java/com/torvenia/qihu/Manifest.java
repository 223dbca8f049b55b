/*
 * Holds the application's custom permission name as a string constant inside a nested permission
 * class.
 */
package com.torvenia.qihu;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.torvenia.qihu.permission.JPUSH_MESSAGE";
  }
}
