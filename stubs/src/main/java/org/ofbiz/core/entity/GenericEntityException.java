// Stand-in for OfBiz's GenericEntityException: checked failure of an entity operation. Written from the plug-in's calls.
package org.ofbiz.core.entity;

public class GenericEntityException extends Exception {

    public GenericEntityException(String message) {
        super(message);
    }

    public GenericEntityException(String message, Throwable cause) {
        super(message, cause);
    }
}
