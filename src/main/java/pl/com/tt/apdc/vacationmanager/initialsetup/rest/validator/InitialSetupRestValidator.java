/*
 * Groups the checks the initial-setup endpoint runs. One check refuses setup once the stored
 * configuration is marked done. The other reuses the per-step validators for the project and
 * vacation-type parts. Each check reports failure only by throwing, so callers run them in
 * sequence and continue only when neither threw.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.rest.validator;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.BadRequestRestException;
import pl.com.tt.apdc.vacationmanager.initialsetup.model.bean.InitSetupBean;
import pl.com.tt.apdc.vacationmanager.initialsetup.rest.enums.InitialSetupRestError;
import pl.com.tt.apdc.vacationmanager.meta.rest.validator.VacationTypeCreateRestValidator;

@Named
public class InitialSetupRestValidator {

    private final I18nHelper i18nHelper;
    private final ConfigurationService configurationService;
    private final ProjectStepRestValidator projectStepRestValidator;
    private final VacationTypeCreateRestValidator vacationTypeStepRestValidator;

    @Inject
    public InitialSetupRestValidator (@ComponentImport final I18nHelper i18nHelper,
                                      final ConfigurationService configurationService,
                                      final ProjectStepRestValidator projectStepRestValidator,
                                      final VacationTypeCreateRestValidator vacationTypeStepRestValidator){
        this.i18nHelper = i18nHelper;
        this.configurationService = configurationService;
        this.projectStepRestValidator = projectStepRestValidator;
        this.vacationTypeStepRestValidator = vacationTypeStepRestValidator;
    }

    /**
     * The configuration is read on every call. The exception carries the enum name as its code and
     * a localized message looked up by key through the injected i18n helper.
     */
    public void validatePluginNotYetInitialized() throws BadRequestRestException {
        if (configurationService.getConfiguration().isDone()) {
            throw new BadRequestRestException(InitialSetupRestError.INITIAL_SETUP_ALREADY_DONE.name(),
                    i18nHelper.getText("vacationmanager.action.error.init.configuration.exists"));
        }
    }

    /**
     * The project check runs first and throws on failure, so vacation-type errors are not reported
     * in the same response when the project part is invalid. A null bean fails with a
     * NullPointerException before either check runs.
     */
    public void validateInitialSetup(final InitSetupBean initSetupBean)
            throws BadRequestRestException {
        projectStepRestValidator.validateProjectStep(initSetupBean.getProject());
        vacationTypeStepRestValidator.validateVacationTypeCreate(initSetupBean.getVacationType());
    }

}
