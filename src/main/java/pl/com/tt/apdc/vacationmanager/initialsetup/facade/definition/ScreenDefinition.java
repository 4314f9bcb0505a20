/*
 * Describes the screens to set up for one issue type: names and descriptions for a field screen
 * scheme and an issue type screen scheme, plus an ordered list of screen descriptions. Screens are
 * declared through a nested builder. addScreenDescription creates a ScreenDescription, its setters
 * and addIssueOperation refine it, and its add() appends it to the owning definition's list and
 * hands back that definition for further chaining. The inner ScreenDescriptionResult collects the
 * schemes and screens created from a definition.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition;

import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.operation.ScreenableIssueOperation;

import java.util.LinkedList;
import java.util.List;

public class ScreenDefinition {

    private String fieldScreenSchemeName;
    private String fieldScreenSchemeDescription;

    private String IssueTypeScreenSchemeName;
    private String IssueTypeScreenSchemeDescription;
    private IssueType issueType;

    private List<ScreenDescription> screenDescriptionList;
    /**
     * Always the same object as this; ScreenDescription.add() reads it to return the owning
     * definition.
     */
    private ScreenDefinition screenDefinition;

    public ScreenDefinition(String fieldScreenSchemeName, String fieldScreenSchemeDescription, String IssueTypeScreenSchemeName, String IssueTypeScreenSchemeDescription, IssueType issueType) {
        this.fieldScreenSchemeName = fieldScreenSchemeName;
        this.fieldScreenSchemeDescription = fieldScreenSchemeDescription;
        this.IssueTypeScreenSchemeName = IssueTypeScreenSchemeName;
        this.IssueTypeScreenSchemeDescription = IssueTypeScreenSchemeDescription;
        this.issueType = issueType;
        // Starts empty so ScreenDescription.add() can append without a null check.
        this.screenDescriptionList = new LinkedList<>();
        screenDefinition = this;
    }

    public String getFieldScreenSchemeName() {
        return fieldScreenSchemeName;
    }

    public ScreenDefinition setFieldScreenSchemeName(String fieldScreenSchemeName) {
        this.fieldScreenSchemeName = fieldScreenSchemeName;
        return this;
    }

    public String getFieldScreenSchemeDescription() {
        return fieldScreenSchemeDescription;
    }

    public ScreenDefinition setFieldScreenSchemeDescription(String fieldScreenSchemeDescription) {
        this.fieldScreenSchemeDescription = fieldScreenSchemeDescription;
        return this;
    }

    public String getIssueTypeScreenSchemeName() {
        return IssueTypeScreenSchemeName;
    }

    public ScreenDefinition setIssueTypeScreenSchemeName(String IssueTypeScreenSchemeName) {
        this.IssueTypeScreenSchemeName = IssueTypeScreenSchemeName;
        return this;
    }

    public String getIssueTypeScreenSchemeDescription() {
        return IssueTypeScreenSchemeDescription;
    }

    public ScreenDefinition setIssueTypeScreenSchemeDescription(String IssueTypeScreenSchemeDescription) {
        this.IssueTypeScreenSchemeDescription = IssueTypeScreenSchemeDescription;
        return this;
    }

    public IssueType getIssueType() {
        return issueType;
    }

    public ScreenDefinition setIssueType(IssueType issueType) {
        this.issueType = issueType;
        return this;
    }

    /**
     * Returns the live list, so changes made by the caller show up in this definition.
     */
    public List<ScreenDescription> getScreenDescriptionList() {
        return screenDescriptionList;
    }

    /**
     * Only builds the description, which reaches screenDescriptionList once add() is called on it,
     * so a description without add() is dropped. Here the tab and field names are null and the
     * operation list is empty.
     */
    public ScreenDescription addScreenDescription(String fieldScreenName, String fieldScreenDescription){
        return new ScreenDescription(fieldScreenName, fieldScreenDescription);
    }

    /**
     * Stores the given lists as they are; if issueOperationList is null, addIssueOperation on the
     * result throws NullPointerException.
     */
    public ScreenDescription addScreenDescription(String fieldScreenName, String fieldScreenDescription, String fieldTabName,List<String> fieldNamesList, List<ScreenableIssueOperation> issueOperationList){
        return new ScreenDescription(fieldScreenName, fieldScreenDescription, fieldTabName, fieldNamesList, issueOperationList);
    }
    /**
     * Inner, non-static class tied to the ScreenDefinition that created it, which is the
     * definition add() appends it to.
     */
    public class ScreenDescription {
        private String fieldScreenName;
        private String fieldScreenDescription;
        private List<String> fieldNamesList;
        private String tabName;
        private List<ScreenableIssueOperation> issueOperationList;

        public ScreenDescription(String fieldScreenName, String fieldScreenDescription, String tabName, List<String> fieldNamesList, List<ScreenableIssueOperation> issueOperationList) {
            this.fieldScreenName = fieldScreenName;
            this.fieldScreenDescription = fieldScreenDescription;
            this.tabName = tabName;
            this.fieldNamesList = fieldNamesList;
            this.issueOperationList = issueOperationList;
        }

        public ScreenDescription(String fieldScreenName, String fieldScreenDescription) {
            // Delegates with null tab, field names and operations, then replaces the null
            // operation list with an empty one so addIssueOperation works on descriptions built
            // this way.
            this(fieldScreenName, fieldScreenDescription, null, null, null);
            this.issueOperationList = new LinkedList<>();
        }

        public String getFieldScreenName() {
            return fieldScreenName;
        }

        public ScreenDescription setFieldScreenName(String fieldScreenName) {
            this.fieldScreenName = fieldScreenName;
            return this;
        }

        public String getFieldScreenDescription() {
            return fieldScreenDescription;
        }

        public ScreenDescription setFieldScreenDescription(String fieldScreenDescription) {
            this.fieldScreenDescription = fieldScreenDescription;
            return this;
        }

        public String getTabName() {
            return tabName;
        }

        public ScreenDescription setTabName(String tabName) {
            this.tabName = tabName;
            return this;
        }

        public List<String> getFieldNamesList() {
            return fieldNamesList;
        }

        public ScreenDescription setFieldNamesList(List<String> fieldNamesList) {
            this.fieldNamesList = fieldNamesList;
            return this;
        }

        public List<ScreenableIssueOperation> getIssueOperationList() {
            return issueOperationList;
        }

        public ScreenDescription setIssueOperationList(List<ScreenableIssueOperation> issueOperationList) {
            this.issueOperationList = issueOperationList;
            return this;
        }

        /**
         * Appends to whatever list the description holds, including one passed in by the caller.
         */
        public ScreenDescription addIssueOperation(ScreenableIssueOperation screenableIssueOperation){
            this.issueOperationList.add(screenableIssueOperation);
            return this;
        }

        /**
         * Appends this description and returns the outer definition; calling it twice adds the
         * same object twice, so a list of one entry becomes three after two calls on a new
         * description.
         */
        public ScreenDefinition add() {
            screenDescriptionList.add(this);
            return screenDefinition;
        }
    }

    /**
     * Holder for what was created from this definition; being an inner class, it needs an
     * enclosing ScreenDefinition to construct it, as in definition.new ScreenDescriptionResult().
     */
    public class ScreenDescriptionResult{
        private IssueTypeScreenScheme issueTypeScreenScheme;
        private FieldScreenScheme fieldScreenScheme;
        private List<FieldScreen> createdScreens;

        /**
         * Created screens start as an empty list so addFieldScreens can append at once; the two
         * schemes stay null until set.
         */
        public ScreenDescriptionResult() {
            this.createdScreens = new LinkedList<>();
        }

        public IssueTypeScreenScheme getIssueTypeScreenScheme() {
            return issueTypeScreenScheme;
        }

        public void setIssueTypeScreenScheme(IssueTypeScreenScheme issueTypeScreenScheme) {
            this.issueTypeScreenScheme = issueTypeScreenScheme;
        }

        public FieldScreenScheme getFieldScreenScheme() {
            return fieldScreenScheme;
        }

        public void setFieldScreenScheme(FieldScreenScheme fieldScreenScheme) {
            this.fieldScreenScheme = fieldScreenScheme;
        }

        public List<FieldScreen> getCreatedScreens() {
            return createdScreens;
        }

        /**
         * Replaces the list; passing null makes a later addFieldScreens throw
         * NullPointerException.
         */
        public void setCreatedScreens(List<FieldScreen> createdScreens) {
            this.createdScreens = createdScreens;
        }

        public void addFieldScreens(FieldScreen fieldScreen){
            this.createdScreens.add(fieldScreen);
        }
    }
}
