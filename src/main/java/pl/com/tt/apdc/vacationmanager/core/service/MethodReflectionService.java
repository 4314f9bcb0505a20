/*
 * Calls a public no-argument method by name on any object through reflection. Every failure is
 * logged and rethrown unchecked.
 */
package pl.com.tt.apdc.vacationmanager.core.service;

import java.lang.reflect.Method;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class MethodReflectionService {

    private static final Logger log = LoggerFactory.getLogger(MethodReflectionService.class);

    public <T> T invokeMethodWithoutArguments(Object ob, String methodName) {
        try {
            // getMethod finds only public methods, inherited ones included, that take no
            // parameters.
            Method methodFromObject = ob.getClass().getMethod(methodName);
            // The cast is unchecked, so a wrong T shows up as a ClassCastException where the
            // caller uses the value.
            return (T) methodFromObject.invoke(ob);
        } catch (Exception ex) {
            log.error("Can not execute metod '{}' on object '{}'", methodName, ob, ex);
            // A missing method, an access failure, a null object or an exception from the target
            // all end here. The new exception carries only the message text, and the full
            // exception appears only in the log.
            throw new RuntimeException(ex.getMessage());
        }
    }
}
