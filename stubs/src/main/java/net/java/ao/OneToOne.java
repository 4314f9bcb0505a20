// Stand-in for Active Objects' OneToOne annotation: a getter answering the one row of its type whose relation points back. Written from the plug-in's calls.
package net.java.ao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface OneToOne {
    String reverse() default "";
}
