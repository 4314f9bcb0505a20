/*
 * Sets up the Jira issue type for one new vacation type and ties it to a project. The public
 * method turns the bean's name and description into an IssueTypeDefinition and has IssueTypeFacade
 * create the issue type. It then records the new id in the definition, and the private overload
 * builds an issue type scheme from that definition and assigns it to the project. Only after that
 * is the vacation type stored through VacationTypeManager under the new issue type id, and the
 * issue type and scheme are returned together.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import lombok.Builder;
import lombok.Value;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.initialsetup.facade.IssueTypeFacade;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.IssueTypeDefinition;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeCreateBean;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeManager;

@Named
public class IssueTypeService {
    private static final Logger log = LoggerFactory.getLogger(IssueTypeService.class);
    private final I18nHelper i18nHelper;
    private final IssueTypeFacade issueTypeFacade;
    private final VacationTypeManager vacationKindManager;

    @Inject
    public IssueTypeService(@ComponentImport final I18nHelper i18nHelper,
                            final IssueTypeFacade issueTypeFacade,
                            final VacationTypeManager vacationKindManager) {
        this.i18nHelper = i18nHelper;
        this.issueTypeFacade = issueTypeFacade;
        this.vacationKindManager = vacationKindManager;
    }

    public IssueTypeCreationResult createIssueTypeConfiguration(final Project project, final VacationTypeCreateBean vacationTypeCreateBean) {
        log.info("Started creating IssueType configuration");
        String issueTypeName = vacationTypeCreateBean.getName();
        String issueTypeDescription = vacationTypeCreateBean.getDescription();
        final IssueTypeDefinition issueTypeDefinition = new IssueTypeDefinition(issueTypeName, issueTypeDescription);
        IssueType issueType = issueTypeFacade.createNewIssueType(issueTypeName, issueTypeDescription, null);
        // The id has to be in the definition before the scheme is built, because the scheme is
        // made from the definition's id list.
        issueTypeDefinition.addIssueTypeIdToList(issueType.getId());
        FieldConfigScheme fcs = createIssueTypeConfiguration(project, issueTypeDefinition);
        // Runs after the scheme is created and assigned, so if either step throws, no vacation
        // type is stored, though the issue type created above remains.
        vacationKindManager.create(vacationTypeCreateBean, issueType.getId());
        IssueTypeCreationResult result = IssueTypeCreationResult.builder()
                .issueType(issueType)
                .fieldConfigScheme(fcs)
                .build();
        log.info("Done creating IssueType configuration");
        return result;

    }

    private FieldConfigScheme createIssueTypeConfiguration(final Project p, final IssueTypeDefinition issueTypeDefinition) {
        // The scheme name is a localized text with the project key filled in as its argument.
        String issueTypeSchemeName = i18nHelper.getText("vacationmanager.initialsetup.issue.type.scheme.name", p.getKey());
        FieldConfigScheme fcs = issueTypeFacade.createIssueTypeScheme(issueTypeSchemeName, issueTypeDefinition.getIssueTypeSchemeDescription(), issueTypeDefinition.getIssueTypeIds());
        issueTypeFacade.assignIssueTypeSchemeToProject(p, fcs);
        return fcs;

    }

    /**
     * Immutable holder, built with Lombok's builder, that pairs the created issue type with the
     * scheme just assigned to the project.
     */
    @Value
    @Builder
    public static final class IssueTypeCreationResult {
        private final IssueType issueType;
        private final FieldConfigScheme fieldConfigScheme;
    }
}
