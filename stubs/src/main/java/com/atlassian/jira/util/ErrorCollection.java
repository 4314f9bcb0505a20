// Stand-in for Jira's ErrorCollection: field errors, general error messages and the reasons of a failure.
// Written from the plug-in's calls.
package com.atlassian.jira.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Jira declares ErrorCollection as an interface, implemented by SimpleErrorCollection; this stub
 * is a concrete class.
 */
public class ErrorCollection {

    public enum Reason {
        FORBIDDEN,
        VALIDATION_FAILED
    }

    private final Map<String, String> errors = new LinkedHashMap<>();
    private final Collection<String> errorMessages = new ArrayList<>();
    private final Set<Reason> reasons = new LinkedHashSet<>();

    public void addError(String field, String message) {
        errors.put(field, message);
    }

    public void addErrorMessage(String message) {
        errorMessages.add(message);
    }

    public void addReason(Reason reason) {
        reasons.add(reason);
    }

    public Map<String, String> getErrors() {
        return errors;
    }

    public Collection<String> getErrorMessages() {
        return errorMessages;
    }

    public Set<Reason> getReasons() {
        return reasons;
    }

    public boolean hasAnyErrors() {
        return !errors.isEmpty() || !errorMessages.isEmpty();
    }

    @Override
    public String toString() {
        return "Errors: " + errors + ", error messages: " + errorMessages;
    }
}
