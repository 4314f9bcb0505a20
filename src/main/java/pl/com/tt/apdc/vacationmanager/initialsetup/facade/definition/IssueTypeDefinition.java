/*
 * Names an issue type scheme and collects issue type ids in the order they are added, starting
 * from an empty list built by the constructor.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition;

import java.util.LinkedList;
import java.util.List;

public class IssueTypeDefinition {

    private String issueTypeSchemeName;
    private String issueTypeSchemeDescription;
    private List<String> issueTypeIds;

    public IssueTypeDefinition(String issueTypeSchemeName, String issueTypeSchemeDescription) {
        this.issueTypeSchemeName = issueTypeSchemeName;
        this.issueTypeSchemeDescription = issueTypeSchemeDescription;
        this.issueTypeIds = new LinkedList<>();
    }

    public String getIssueTypeSchemeName() {
        return issueTypeSchemeName;
    }

    public IssueTypeDefinition setIssueTypeSchemeName(String issueTypeSchemeName) {
        this.issueTypeSchemeName = issueTypeSchemeName;
        return this;
    }

    public String getIssueTypeSchemeDescription() {
        return issueTypeSchemeDescription;
    }

    public IssueTypeDefinition setIssueTypeSchemeDescription(String issueTypeSchemeDescription) {
        this.issueTypeSchemeDescription = issueTypeSchemeDescription;
        return this;
    }

    /**
     * Returns a fresh, unstored empty list only when the field was set to null; otherwise the live
     * list.
     */
    public List<String> getIssueTypeIds() {
        if (issueTypeIds == null){
            return new LinkedList<>();
        } else {
            return issueTypeIds;
        }
    }

    public IssueTypeDefinition setIssueTypeIds(List<String> issueTypeIds) {
        this.issueTypeIds = issueTypeIds;
        return this;
    }

    /**
     * Has no null guard, so after setIssueTypeIds(null) this throws NullPointerException; the list
     * set by the setter must be mutable.
     */
    public IssueTypeDefinition addIssueTypeIdToList(String issueTypeId) {
        issueTypeIds.add(issueTypeId);
        return this;
    }

}
