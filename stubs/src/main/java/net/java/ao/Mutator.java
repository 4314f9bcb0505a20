// Stand-in for Active Objects' Mutator annotation: names the column a setter writes, in place of the one derived from its name. Written from the plug-in's calls.
package net.java.ao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Mutator {
    String value();
}
