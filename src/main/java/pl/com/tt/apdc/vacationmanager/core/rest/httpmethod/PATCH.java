/*
 * Declares a JAX-RS method designator, so resource methods annotated with it answer HTTP PATCH
 * requests; runtime retention lets the JAX-RS runtime find it by reflection.
 */
package pl.com.tt.apdc.vacationmanager.core.rest.httpmethod;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.ws.rs.HttpMethod;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@HttpMethod("PATCH")
public @interface PATCH {
}
