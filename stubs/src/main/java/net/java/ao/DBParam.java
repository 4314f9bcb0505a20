// Stand-in for Active Objects' DBParam: one column value given to ActiveObjects.create. Written from the
// plug-in's calls.
package net.java.ao;

public class DBParam {

    private final String field;
    private final Object value;

    public DBParam(String field, Object value) {
        this.field = field;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public Object getValue() {
        return value;
    }
}
