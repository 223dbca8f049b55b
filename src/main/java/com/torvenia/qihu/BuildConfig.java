package com.torvenia.qihu;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
