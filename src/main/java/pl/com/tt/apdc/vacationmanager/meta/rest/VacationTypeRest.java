/*
 * Exposes REST endpoints under /vacation-type to create, list, read, update and delete vacation
 * types, with license and role filters on each method. Reads go through VacationTypeFinder and
 * writes go through VacationTypeManager. Request bodies and ids are checked by the two validators
 * first, and results are wrapped in VacationTypeBean for JSON output. Updates may pick an
 * AvailableTimeUpdateStrategy from the old and new document period types and pass it to the
 * manager. Deletion also detaches the type's Jira issue type from the field configuration scheme
 * recorded in the plugin configuration.
 */
package pl.com.tt.apdc.vacationmanager.meta.rest;

import com.atlassian.annotations.PublicApi;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.sun.jersey.spi.container.ResourceFilters;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmScheme;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.LicenseRestValidation;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.PermissionRestValidationAdmin;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.PermissionRestValidationAdminOrHrOrUserOrSupervisor;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.IssueTypeFacade;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeBean;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeCreateBean;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeUpdateBean;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeUpdateInfoBean;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.rest.validator.VacationTypeCreateRestValidator;
import pl.com.tt.apdc.vacationmanager.meta.rest.validator.VacationTypeRestValidator;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeManager;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.uservacationinstance.AvailableTimeUpdateStrategy;
import pl.com.tt.apdc.vacationmanager.uservacation.service.uservacationinstance.AvailableTimeUpdateStrategyFactory;

@Path("/vacation-type")
@PublicApi
public class VacationTypeRest {

    /**
     * Jira host components, used only by removeVacationType to resolve the issue type and the
     * field configuration scheme.
     */
    private final IssueTypeManager issueTypeManager;
    private final FieldConfigSchemeManager fieldConfigSchemeManager;
    /**
     * Picks an optional strategy from the previous and next period types plus update params;
     * updateVacationType passes it to the manager when present.
     */
    private final AvailableTimeUpdateStrategyFactory availableTimeUpdateStrategyFactory;
    private final UserVacationInstanceService userVacationInstanceService;
    /**
     * Covers existence checks and update-bean checks; the create validator below checks only the
     * POST body.
     */
    private final VacationTypeRestValidator vacationTypeRestValidator;
    private final VacationTypeCreateRestValidator vacationTypeCreateRestValidator;
    /**
     * Holds the VacationTypeManager; every write here (create, update, cascade delete) goes
     * through it.
     */
    private final VacationTypeManager vacationKindManager;
    /**
     * Holds the VacationTypeFinder used for each lookup by id and for the full listing.
     */
    private final VacationTypeFinder vacationKindFinder;
    private final IssueTypeFacade issueTypesService;
    private final ConfigurationService configurationService;

    @Inject
    public VacationTypeRest(@ComponentImport IssueTypeManager issueTypeManager,
                            @ComponentImport FieldConfigSchemeManager fieldConfigSchemeManager,
                            AvailableTimeUpdateStrategyFactory availableTimeUpdateStrategyFactory,
                            UserVacationInstanceService userVacationInstanceService,
                            VacationTypeRestValidator vacationTypeRestValidator,
                            VacationTypeCreateRestValidator vacationTypeCreateRestValidator,
                            VacationTypeManager vacationTypeManager,
                            VacationTypeFinder vacationTypeFinder,
                            IssueTypeFacade issueTypesService,
                            ConfigurationService configurationService) {
        this.issueTypeManager = issueTypeManager;
        this.fieldConfigSchemeManager = fieldConfigSchemeManager;
        this.availableTimeUpdateStrategyFactory = availableTimeUpdateStrategyFactory;
        this.userVacationInstanceService = userVacationInstanceService;
        this.vacationTypeRestValidator = vacationTypeRestValidator;
        this.vacationTypeCreateRestValidator = vacationTypeCreateRestValidator;
        this.vacationKindManager = vacationTypeManager;
        this.vacationKindFinder = vacationTypeFinder;
        this.issueTypesService = issueTypesService;
        this.configurationService = configurationService;
    }

    /**
     * Admin only. Validates, fills the one-time carry-over default, then creates the type and adds
     * it to a screen. Answers 201 built from the stored model rather than from the request body.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdmin.class})
    public Response createVacationType(VacationTypeCreateBean vacationTypeCreateBean) {
        vacationTypeCreateRestValidator.validateVacationTypeCreate(vacationTypeCreateBean);
        // Must run before creation so the default is the value handed to the manager; for example,
        // a ONE_TIME body without hasCarryOver is created with true.
        setHasCarryOverPropertyToDefaultValueIfMissingAndOneTime(vacationTypeCreateBean);
        VacationTypeModel createdVacationType = vacationKindManager.createAndAddToScreen(vacationTypeCreateBean);
        return Response.status(Response.Status.CREATED)
                .entity(new VacationTypeBean(createdVacationType))
                .build();
    }

    /**
     * Open to admin, HR, user and supervisor roles; converts each type from the finder to a bean,
     * giving an empty JSON array when the finder returns none.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdminOrHrOrUserOrSupervisor.class})
    public Response getAllVacationTypes() {
        List<VacationTypeBean> beans = vacationKindFinder.getAll().stream()
                .map(VacationTypeBean::new)
                .collect(Collectors.toList());
        return Response.ok(beans).build();
    }

    @GET
    @Path("/{vacationTypeId}")
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class,PermissionRestValidationAdminOrHrOrUserOrSupervisor.class})
    public Response getVacationTypeInfoById(@PathParam("vacationTypeId") Integer vacationTypeId) {
        // Runs before the lookup, so getById is reached only for an id the validator accepts.
        vacationTypeRestValidator.validateVacationTypeExist(vacationTypeId);

        VacationTypeModel vacationKind = vacationKindFinder.getById(vacationTypeId);
        return Response.ok(new VacationTypeBean(vacationKind)).build();
    }

    /**
     * Admin only; reports whether existing user vacation instances hold half days or minutes for
     * the type's current period type.
     */
    @GET
    @Path("/{vacationTypeId}/update-info")
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class,PermissionRestValidationAdmin.class})
    public Response getVacationTypeUpdateInfo(@PathParam("vacationTypeId") Integer vacationTypeId) {
        vacationTypeRestValidator.validateVacationTypeExist(vacationTypeId);

        VacationTypeModel vacationKind = vacationKindFinder.getById(vacationTypeId);
        VacationTypeUpdateInfoBean.VacationTypeUpdateInfoBeanBuilder infoBeanBuilder = VacationTypeUpdateInfoBean.builder();

        // At most one flag is computed: DAILY_OR_HALF_DAILY checks half days and DAILY_OR_HOURLY
        // checks non-zero minutes. Any other period type yields a bean with neither flag set by
        // this method.
        if (vacationKind.getVacationDocumentPeriodType() == VacationDocumentPeriodType.DAILY_OR_HALF_DAILY) {
            boolean anyInstanceHasAvailableHalfDay = userVacationInstanceService.hasAnyInstanceAvailableHalfDay(vacationKind);
            infoBeanBuilder.anyInstanceHasAvailableHalfDay(anyInstanceHasAvailableHalfDay);
        } else if (vacationKind.getVacationDocumentPeriodType() == VacationDocumentPeriodType.DAILY_OR_HOURLY) {
            boolean anyInstanceHasNonZeroAvailableMinutes = userVacationInstanceService.hasAnyInstanceNonZeroAvailableMinutes(vacationKind);
            infoBeanBuilder.anyInstanceHasNonZeroAvailableMinutes(anyInstanceHasNonZeroAvailableMinutes);
        }

        return Response.ok(infoBeanBuilder.build()).build();
    }

    /**
     * Unlike the other id endpoints, existence is checked inline, and a missing type gives 400
     * with an empty body.
     */
    @PUT
    @Path("/{vacationTypeId}")
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class,PermissionRestValidationAdmin.class})
    public Response updateVacationType(@PathParam("vacationTypeId") Integer vacationTypeId,
                                       VacationTypeUpdateBean vacationTypeUpdateBean) {
        VacationTypeModel vacationKind = vacationKindFinder.getById(vacationTypeId);
        if (vacationKind == null) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

        vacationTypeRestValidator.validateVacationTypeUpdateBean(vacationTypeUpdateBean);

        VacationDocumentPeriodType nextType = vacationTypeUpdateBean.getVacationDocumentPeriodType();
        VacationDocumentPeriodType previousType = vacationKind.getVacationDocumentPeriodType();
        // Computed from the stored (previous) and requested (next) period types before the model
        // is rebuilt; an empty Optional leads to the one-argument update below.
        Optional<AvailableTimeUpdateStrategy> updateStrategy =
                availableTimeUpdateStrategyFactory.getUpdateStrategy(previousType, nextType, vacationTypeUpdateBean.getUpdateParams());

        // A limit of 0 becomes null, while null and other values pass through; for example, 0.0
        // becomes null and 12.5 stays 12.5. The null branch is tested first, so the == 0
        // comparison never unboxes a null Double.
        Double updatedDefaultDayLimit = vacationTypeUpdateBean.getDefaultDayLimit();
        if (vacationTypeUpdateBean.getDefaultDayLimit() == null) {
            updatedDefaultDayLimit = vacationTypeUpdateBean.getDefaultDayLimit();
        } else if (vacationTypeUpdateBean.getDefaultDayLimit() == 0) {
            updatedDefaultDayLimit = null;
        }

        // Starts from the stored model's builder and sets only default day limit, period type and
        // worklog usage from the request.
        VacationTypeModel updatedVacationKind = vacationKind.getBuilder()
                .setDefaultDayLimit(updatedDefaultDayLimit)
                .setVacationDocumentPeriodType(nextType)
                .setUseWorklog(vacationTypeUpdateBean.getUseWorklog())
                .build();
        if (updateStrategy.isPresent()) {
            vacationKindManager.update(updatedVacationKind, updateStrategy.get());
        } else {
            vacationKindManager.update(updatedVacationKind);
        }
        return Response.status(Response.Status.NO_CONTENT).build();
    }

    /**
     * Admin only; answers 204 after deleting the type and removing its issue type from the field
     * configuration scheme whose id is stored under FIELD_CONFIG_SCHEME.
     */
    @DELETE
    @Path("/{vacationTypeId}")
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdmin.class})
    public Response removeVacationType(@PathParam("vacationTypeId") Integer vacationTypeId) {
        vacationTypeRestValidator.validateVacationTypeExist(vacationTypeId);

        VacationTypeModel vacationKind = vacationKindFinder.getById(vacationTypeId);

        // Resolved from the model before deleteCascade runs, so the issue type is in hand for the
        // scheme removal afterwards.
        IssueType issueType = issueTypeManager.getIssueType(vacationKind.getIssueTypeId());
        vacationKindManager.deleteCascade(vacationKind);
        Long fieldConfigurationSchemeId = configurationService.getConfiguration().getSchemeId(VmScheme.FIELD_CONFIG_SCHEME);
        issueTypesService.removeIssueTypeFromScheme(fieldConfigSchemeManager.getFieldConfigScheme(fieldConfigurationSchemeId), issueType);

        return Response.noContent().build();
    }


    /**
     * Takes the create bean through its VacationTypeBean supertype. Sets hasCarryOver to true only
     * for ONE_TIME types that left it null, so an explicit false or any other kind type is left as
     * is.
     */
    private void setHasCarryOverPropertyToDefaultValueIfMissingAndOneTime(VacationTypeBean bean) {
        if ((bean.getKindType() == VacationKindType.ONE_TIME && bean.getHasCarryOver() == null)) {
            bean.setHasCarryOver(true);
        }
    }
}
