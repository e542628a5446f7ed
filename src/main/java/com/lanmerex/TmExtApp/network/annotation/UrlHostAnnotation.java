/*
 * Runtime-visible annotation for types that carries a host address string, empty by default,
 * readable through reflection.
 */
package com.lanmerex.TmExtApp.network.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface UrlHostAnnotation {

    String hostAddress() default "";
}
