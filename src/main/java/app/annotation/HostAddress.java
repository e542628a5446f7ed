/*
 * Annotation carrying one host address string, kept at runtime for reflection.
 */
package app.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface HostAddress {
      String hostAddress() default "";
}
