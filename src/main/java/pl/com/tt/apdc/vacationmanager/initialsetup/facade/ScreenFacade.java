/*
 * Builds Jira screen configuration from a ScreenDefinition. It creates one field screen scheme,
 * then one field screen per screen description, each with an optional tab of fields. Scheme items
 * map each screen to its issue operations. Last, it creates an issue type screen scheme whose
 * default entity points at the field screen scheme. createFromBuilder runs this sequence, and the
 * other public methods are its single steps, which can also be called alone. Screen, field screen
 * scheme and issue type screen scheme names get a numeric suffix when a case-insensitive match
 * already exists. Linking to a project is a separate later call, assignSchemeToProject.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.facade;

import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.OrderableField;
import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.fields.screen.FieldScreenFactory;
import com.atlassian.jira.issue.fields.screen.FieldScreenImpl;
import com.atlassian.jira.issue.fields.screen.FieldScreenManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeImpl;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeItem;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeItemImpl;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenTab;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeEntity;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeImpl;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.operation.ScreenableIssueOperation;
import com.atlassian.jira.project.Project;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;


import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.ScreenDefinition;

/**
 * ScreenFacade locate all necessary operations needed to create field screen scheme.
 */

@Named
public class ScreenFacade {

    private static final Logger log = LoggerFactory.getLogger(ScreenFacade.class);

    /**
     * Jira components injected through the constructor; they are the only state the facade holds,
     * so nothing carries over between calls.
     */
    private final FieldScreenManager fieldScreenManager;
    private final FieldScreenSchemeManager fieldScreenSchemeManager;
    private final FieldManager fieldManager;
    private final IssueTypeScreenSchemeManager issueTypeScreenSchemeManager;
    private final FieldScreenFactory fieldScreenFactory;


    @Inject
    public ScreenFacade(@ComponentImport FieldScreenManager fieldScreenManager,
                        @ComponentImport FieldScreenSchemeManager fieldScreenSchemeManager,
                        @ComponentImport FieldManager fieldManager,
                        @ComponentImport IssueTypeScreenSchemeManager issueTypeScreenSchemeManager,
                        @ComponentImport FieldScreenFactory fieldScreenFactory) {
        this.fieldScreenManager = fieldScreenManager;
        this.fieldScreenSchemeManager = fieldScreenSchemeManager;
        this.fieldManager = fieldManager;
        this.issueTypeScreenSchemeManager = issueTypeScreenSchemeManager;
        this.fieldScreenFactory = fieldScreenFactory;
    }

    /**
     * Method to created everything for view
     * @param screenDefinition data definition for creating field screen scheme
     * @return ScreenDescriptionResult - most important data
     */
    public ScreenDefinition.ScreenDescriptionResult createFromBuilder(ScreenDefinition screenDefinition) {
        // Inner-class instance bound to this definition; it collects every created screen plus
        // both schemes for the caller.
        ScreenDefinition.ScreenDescriptionResult result = screenDefinition.new ScreenDescriptionResult();


        // The scheme is created and stored before the loop so that each screen's scheme items can
        // be attached to it as the screen is made.
        FieldScreenScheme fieldScreenScheme = createFieldScreenScheme(screenDefinition.getFieldScreenSchemeName(),
                screenDefinition.getFieldScreenSchemeDescription());

        for (ScreenDefinition.ScreenDescription screenDescription : screenDefinition.getScreenDescriptionList()) {
            // Every description yields a new screen, even when two descriptions share a name; the
            // second one gets a suffix such as "_1".
            FieldScreen fieldScreen = createFieldScreen(screenDescription.getFieldScreenName(),
                    screenDescription.getFieldScreenDescription());
            // With a null tab name the screen gets no tab, and its field list is ignored.
            if (screenDescription.getTabName() != null) {
                FieldScreenTab fieldScreenTab = createTab(screenDescription.getTabName(), fieldScreen);
                // Each entry is passed to addFieldToTab as a field id, so it must be an orderable
                // field id, not a display name.
                for (String fieldName : screenDescription.getFieldNamesList())
                    addFieldToTab(fieldName, fieldScreenTab);
            }
            // One scheme item per operation. A description with an empty operation list still
            // yields a screen in the result, but the scheme does not reference that screen.
            for (ScreenableIssueOperation issueOperation : screenDescription.getIssueOperationList())
                addScreenToScreenScheme(fieldScreen, fieldScreenScheme, issueOperation);
            result.addFieldScreens(fieldScreen);
        }

        // Created only after every screen, then linked through a default entity, so it covers any
        // issue type that has no entity of its own.
        IssueTypeScreenScheme issueTypeScreenScheme = createIssueTypeScreenScheme(screenDefinition.getIssueTypeScreenSchemeName(),
                screenDefinition.getIssueTypeScreenSchemeDescription());
        addSchemeAndIssueTypeToIssueTypeScreenScheme(fieldScreenScheme, issueTypeScreenScheme,
                screenDefinition.getIssueType());

        result.setFieldScreenScheme(fieldScreenScheme);
        result.setIssueTypeScreenScheme(issueTypeScreenScheme);
        return result;
    }

    /**
     * @param name
     * @param description
     * @return created and saved field screen
     */
    public FieldScreen createFieldScreen(String name, String description) {
        // The name is resolved against existing screens before store() persists the screen, so the
        // stored screen never repeats an existing name.
        FieldScreen fs = new FieldScreenImpl(fieldScreenManager);
        fs.setName(validateAndChangeIfNecessaryFieldScreenName(name));
        fs.setDescription(description);
        fs.store();
        return fs;
    }

    /**
     * The suffix is always appended to the original name, so suffixes never stack. Example: if
     * "Vacation" and "Vacation_1" exist, the loop tries "Vacation_1" and then "Vacation_2", and
     * returns "Vacation_2", not "Vacation_1_2".
     */
    private String validateAndChangeIfNecessaryFieldScreenName(String name) {
        String unchangedName = name;
        int i = 1;
        // Each check rescans every screen, so the cost is the number of taken suffixes times the
        // number of screens.
        while (checkIfFieldScreenNameExists(name)) {
            log.info("Field Screen name '{}' already exists, adding suffix _{}", name, i);
            name = unchangedName.concat("_" + i);
            i++;
        }
        return name;
    }

    /**
     * @param name of field screen
     * @return returns true if field screen name exists, otherwise false
     */
    public boolean checkIfFieldScreenNameExists(String name) {
        for (FieldScreen fs : fieldScreenManager.getFieldScreens()) {
            // The match ignores case: "vacation" counts as taken when "Vacation" exists.
            if (fs.getName().equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    /**
     * @param name
     * @param description
     * @return created and saved field screen scheme
     */
    public FieldScreenScheme createFieldScreenScheme(String name, String description) {
        // Same pattern as createFieldScreen: resolve a free name, set it, then store.
        FieldScreenScheme myScheme = new FieldScreenSchemeImpl(fieldScreenSchemeManager);
        myScheme.setName(validateAndChangeIfNecessaryFieldScreenSchemeName(name));
        myScheme.setDescription(description);
        myScheme.store();
        return myScheme;
    }

    /**
     * Same suffix rule as for screens. Example: "Vacation Scheme" taken gives "Vacation Scheme_1".
     */
    private String validateAndChangeIfNecessaryFieldScreenSchemeName(String name) {
        String unchangedName = name;
        int i = 1;
        while (checkIfFieldScreenSchemeNameExists(name)) {
            name = unchangedName.concat("_" + i);
            log.info("Field Screen Scheme name '{}' already exists, adding suffix _{}", name, i);
            i++;
        }
        return name;
    }

    /**
     * @param name of scheme
     * @return returns true if field screen scheme name exists, otherwise false
     */
    public boolean checkIfFieldScreenSchemeNameExists(String name) {
        // Case-insensitive scan over every field screen scheme.
        for (FieldScreenScheme fss : fieldScreenSchemeManager.getFieldScreenSchemes()) {
            if (fss.getName().equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    /**
     * @param fieldScreen
     * @param fieldScreenScheme
     * @param issueOperation    issueOperation into which this fieldScreen will be assign
     */
    public void addScreenToScreenScheme(FieldScreen fieldScreen, FieldScreenScheme fieldScreenScheme,
                                        ScreenableIssueOperation issueOperation) {
        // The item is not stored here; addFieldScreenSchemeItem attaches it to the given scheme,
        // which createFromBuilder has already stored via createFieldScreenScheme.
        FieldScreenSchemeItem mySchemeItem = new FieldScreenSchemeItemImpl(fieldScreenSchemeManager, fieldScreenManager);
        mySchemeItem.setIssueOperation(issueOperation);
        mySchemeItem.setFieldScreen(fieldScreen);
        fieldScreenScheme.addFieldScreenSchemeItem(mySchemeItem);
    }

    /**
     * @param name   name of new tab
     * @param screen
     * @return added new tab to given screen
     */
    public FieldScreenTab createTab(String name, FieldScreen screen) {
        // No duplicate check: a second call with the same name adds another tab.
        return screen.addTab(name);
    }

    public void addFieldToTab(String fieldId, FieldScreenTab tab) {
        OrderableField myField = fieldManager.getOrderableField(fieldId);
        // The tab stores the id read back from the resolved field, not the raw string passed in.
        tab.addFieldScreenLayoutItem(myField.getId());
    }

    /**
     * @param name
     * @param description
     * @return created and saved issueTypeScreenScheme
     */
    public IssueTypeScreenScheme createIssueTypeScreenScheme(String name, String description) {
        IssueTypeScreenScheme myIssueTypeScreenScheme = new IssueTypeScreenSchemeImpl(issueTypeScreenSchemeManager, null);
        // The name is resolved against existing issue type screen schemes before store() persists
        // it.
        myIssueTypeScreenScheme.setName(validateAndChangeIfNecessaryIssueTypeScreenSchemeName(name));
        myIssueTypeScreenScheme.setDescription(description);
        myIssueTypeScreenScheme.store();
        return myIssueTypeScreenScheme;
    }

    /**
     * Same suffix rule as the other two name resolvers, applied to issue type screen schemes.
     */
    private String validateAndChangeIfNecessaryIssueTypeScreenSchemeName(String name) {
        String unchangedName = name;
        int i = 1;
        while (checkIfIssueTypeScreenSchemeNameExists(name)) {
            name = unchangedName.concat("_" + i);
            log.info("IssueType Screen Scheme name '{}' exists, adding suffix _{}", name, i);
            i++;
        }
        return name;
    }


    /**
     * @param name of scheme
     * @return returns true if issue type screen scheme name exists, otherwise false
     */
    public boolean checkIfIssueTypeScreenSchemeNameExists(String name) {
        for (IssueTypeScreenScheme issueTypeScreenScheme : issueTypeScreenSchemeManager.getIssueTypeScreenSchemes()) {
            // Case-insensitive match over every issue type screen scheme.
            if (issueTypeScreenScheme.getName().equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    /**
     * Assign field screen scheme to the default issueTypeScreenSchemeEntity (no issue type) of the issue type screen scheme
     *
     * @param fieldScreenScheme
     * @param issueTypeScreenScheme
     * @param issueType             not used, the entity is always the default one
     */
    public void addSchemeAndIssueTypeToIssueTypeScreenScheme(FieldScreenScheme fieldScreenScheme,
                                                             IssueTypeScreenScheme issueTypeScreenScheme, IssueType issueType) {
        // The entity comes from the factory, and its null issue type id makes it the default
        // entry.
        IssueTypeScreenSchemeEntity issueTypeScreenSchemeEntity = fieldScreenFactory.createIssueTypeScreenSchemeEntity();
        issueTypeScreenSchemeEntity.setIssueTypeId(null);
        issueTypeScreenSchemeEntity.setFieldScreenScheme(fieldScreenScheme);
        issueTypeScreenScheme.addEntity(issueTypeScreenSchemeEntity);
    }

    /**
     * Assign issueTypeScreenScheme to project
     *
     * @param project
     * @param issueTypeScreenScheme
     */
    public void assignSchemeToProject(Project project, IssueTypeScreenScheme issueTypeScreenScheme) {
        // Kept out of createFromBuilder; callers link the returned issue type screen scheme to a
        // project afterwards.
        issueTypeScreenSchemeManager.addSchemeAssociation(project, issueTypeScreenScheme);
    }
}
