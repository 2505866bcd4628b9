/*
 * Annotation kept at runtime that marks a class with a layout resource id, as in
 * @ContentLayout(R.layout...); value is 0 when omitted.
 */
package com.garbedor.hr365.ui.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentLayout {

    int value() default 0;
}
