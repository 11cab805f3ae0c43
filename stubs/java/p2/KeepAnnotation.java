/*
 * Stand-in for the Naver map SDK (served by no registry): marks a class or member that native code
 * reaches, so it is kept as it is.
 */
package p2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface KeepAnnotation {
}
