// Stand-in for Jira's StatusCategoryImpl: the fixed status categories and their lookup. Written from the plug-in's calls.
package com.atlassian.jira.issue.status.category;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class StatusCategoryImpl implements StatusCategory {
    private static final StatusCategoryImpl UNDEFINED = new StatusCategoryImpl(1L, "No Category");
    private static final List<StatusCategoryImpl> ALL = Arrays.asList(
            UNDEFINED,
            new StatusCategoryImpl(2L, "To Do"),
            new StatusCategoryImpl(3L, "Done"),
            new StatusCategoryImpl(4L, "In Progress"));

    /**
     * Only an id and a name are kept; Jira's categories also carry a key and a colour name, which
     * this stub lacks.
     */
    private final Long id;
    private final String name;

    private StatusCategoryImpl(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public static StatusCategory getDefault() {
        return UNDEFINED;
    }

    /** The category with this id, or null. */
    public static StatusCategory findById(Long id) {
        return ALL.stream().filter(category -> category.id.equals(id)).findFirst().orElse(null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StatusCategoryImpl && Objects.equals(id, ((StatusCategoryImpl) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return name;
    }
}
