/*
 * Same injection as Required, for fields such as buttons; when a field carries both, BaseActivity
 * uses the Required id.
 */
package com.torvenia.qihu.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 绑定控件（如提交按钮）：BaseActivity在设置布局后按id查找控件并赋值给该字段
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RequiredBind {
	int id();
}
