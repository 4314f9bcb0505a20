// Stand-in for UPM's Option: a value that may be absent. Written from the plug-in's calls.
package com.atlassian.upm.api.util;

import java.util.NoSuchElementException;

public final class Option<T> {

    private static final Option<Object> NONE = new Option<>();

    private Option() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Option<T> none() {
        return (Option<T>) NONE;
    }

    public boolean isDefined() {
        return false;
    }

    /**
     * @throws NoSuchElementException as there is no value
     */
    public T get() {
        throw new NoSuchElementException("Option.none() has no value");
    }
}
