/*
 * Serves the page for a single holiday scheme. Binding the request's scheme id loads the scheme
 * model at once, execute checks that the scheme exists before rendering, and getters feed the
 * template with the scheme, all schemes, and JSON strings of holidays and schemes. Only users in
 * the HR or supervisors groups may view it. The holiday JSON reads the scheme loaded in
 * setSchemeId, so the id has to be bound before the template asks for it; otherwise the scheme is
 * still null.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.action;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.google.gson.Gson;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidayDataBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidaySchemeBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidayDataService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;

/**
 * Page action for one holiday scheme. The view reads the scheme through getScheme(), which
 * setSchemeId fills as soon as the id is bound.
 */
@Scanned
public class ViewHolidayScheme extends ActionSupport {

	/**
	 * Read only by isMondayFirstDay to decide which weekday the calendar starts on.
	 */
	private final ApplicationProperties applicationProperties;
	private final HolidayDataService holidayDataService;
	private final HolidaySchemeService holidaySchemeService;
	private final Gson gson;

	private Integer schemeId;
	/**
	 * Null until setSchemeId runs, and also null when the bound id matches no scheme.
	 */
	private HolidaySchemeModel scheme;

	@Inject
	public ViewHolidayScheme(@ComponentImport final ApplicationProperties applicationProperties,
			final HolidayDataService holidayDataService,
			final ConfigurationService configurationService,
			final HolidaySchemeService holidaySchemeService, final Gson gson) {
		this.applicationProperties = applicationProperties;
		this.holidayDataService = holidayDataService;
		this.holidaySchemeService = holidaySchemeService;
		this.gson = gson;
	}

	@Override
	public boolean hasPermissionsToView() {
		// Membership in either group is enough; users in neither group are refused.
		return isLoggedUserInGroup(VmGroup.HR) || isLoggedUserInGroup(VmGroup.SUPERVISORS);
	}
	
	@Override
	public String execute() throws Exception {
		// The scheme is looked up again here, so an id with no scheme yields the "error" result
		// instead of the default one from super.
		if (!holidaySchemeService.getById(getSchemeId()).isPresent()) {
			return "error";
		}
		return super.execute();
	}

	/**
	 * Yearly holidays come first and one-time holidays are appended after them. For example, 2
	 * yearly and 1 one-time holiday give a three-element array with the yearly ones at indices 0
	 * and 1.
	 */
	public String getAllHolidaysJsonHTML() {
		List<HolidayDataBean> holidayBeans = holidayDataService
				.getByType(scheme, HolidayDataService.HolidayType.YEARLY)
				.stream()
				.map(holiday -> new HolidayDataBean(holiday))
				.collect(Collectors.toList());
		holidayBeans.addAll(holidayDataService
				.getByType(scheme, HolidayDataService.HolidayType.ONE_TIME)
				.stream()
				.map(holiday -> new HolidayDataBean(holiday))
				.collect(Collectors.toList()));
		return gson.toJson(holidayBeans);
	}

	public boolean isMondayFirstDay() {
		// Jira's boolean option for the ISO 8601 date picker; true means weeks start on Monday,
		// and the value goes to the template unchanged.
		return (applicationProperties.getOption("jira.date.time.picker.use.iso8061"));
	}

	public HolidaySchemeModel getScheme() {
		return scheme;
	}

	public Integer getSchemeId() {
		return schemeId;
	}

	public void setSchemeId(Integer holidaySchemeId) {
		this.schemeId = holidaySchemeId;
		// Loading at binding time lets getScheme and the holiday JSON work before execute runs; an
		// unknown id leaves scheme null rather than throwing.
		this.scheme = holidaySchemeService.getById(schemeId).orElse(null);
	}

	public HolidaySchemeModel getDefaultHolidayScheme() {
		// The configured default scheme, which need not be the scheme this page shows.
		return configurationService.getConfiguration().getDefaultHolidayScheme();
	}

	public List<HolidaySchemeModel> getAllHolidaySchemes() {
		return holidaySchemeService.getAll();
	}

	/**
	 * Inside the lambda, scheme is each listed element, not the field of the same name.
	 */
	public String getAllHolidaySchemesJsonHTML() {
		return gson.toJson(holidaySchemeService
				.getAll()
				.stream()
				.map(scheme -> new HolidaySchemeBean(scheme))
				.collect(Collectors.toList()));
	}
}
