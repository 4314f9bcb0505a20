// Stand-in for Active Objects' OneToMany annotation: an entity-array getter answering the rows whose relation named by reverse() points back. Written from the plug-in's calls.
package net.java.ao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface OneToMany {
    String reverse() default "";
}
