/*
 * Field-level tag holding an nginx directive name, kept at runtime so reflection can read it.
 */
package com.lorrilio.saas.servo.api.bean.nginx.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfField {

	String value();
}
