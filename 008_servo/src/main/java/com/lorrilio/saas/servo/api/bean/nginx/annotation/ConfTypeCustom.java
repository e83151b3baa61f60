/*
 * Marker annotation for types, with no members, retained at runtime for reflective checks.
 */
package com.lorrilio.saas.servo.api.bean.nginx.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfTypeCustom {
}
