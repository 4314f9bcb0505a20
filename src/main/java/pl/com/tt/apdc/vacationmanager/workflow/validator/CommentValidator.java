/*
 * Workflow validator that blocks a transition unless a comment came with it, and reports a
 * localized message when it is missing.
 */
package pl.com.tt.apdc.vacationmanager.workflow.validator;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class CommentValidator implements Validator {
    private final I18nHelper i18nHelper;


    @Inject
    public CommentValidator(@ComponentImport I18nHelper i18nHelper) {
        this.i18nHelper = i18nHelper;
    }

    @Override
    public void validate(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        // Only the presence of the comment transient variable is checked. A null entry fails with
        // InvalidInputException, and any non-null value passes whatever its content. The args and
        // the property set are not read.
        Optional.ofNullable(transientVars.get("comment"))
                .orElseThrow(() -> new InvalidInputException(i18nHelper.getText("workflow.validator.comment.validator.no.comment.provided")));
    }
}
