// Stand-in for Active Objects' Preload annotation: marks an entity whose columns are all loaded with the row (the replacement always loads them). Written from the plug-in's calls.
package net.java.ao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Preload {
}
