/*
 * Wipes all of the plugin's stored data, not only the configuration row. That covers team
 * membership, teams, plugin users, holiday and workweek schemes, vacation documents, user vacation
 * instances and definitions, vacation types and the configuration itself. removeAllConfiguration
 * calls deleteAll on each DAO in a fixed sequence and writes a single deletion entry to
 * ConfigurationAuditLog at the end. Nothing is returned, so a caller learns of a failure only
 * through an exception.
 */
package pl.com.tt.apdc.vacationmanager.configuration.service;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.audit.ConfigurationAuditLog;
import pl.com.tt.apdc.vacationmanager.configuration.db.dao.ConfigurationDAO;
import pl.com.tt.apdc.vacationmanager.meta.model.dao.VacationTypeDAO;
import pl.com.tt.apdc.vacationmanager.team.db.dao.TeamDAO;
import pl.com.tt.apdc.vacationmanager.team.db.dao.TeamMemberGroupDAO;
import pl.com.tt.apdc.vacationmanager.team.db.dao.TeamMemberUserDAO;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationDefinitionDAO;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationInstanceDAO;
import pl.com.tt.apdc.vacationmanager.vacationdocument.db.dao.VacationDocumentDAO;
import pl.com.tt.apdc.vacationmanager.vacmanuser.db.dao.VacmanUserDAO;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao.HolidayDataDAO;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao.HolidaySchemeDAO;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.dao.WorkweekSchemeDAO;

@Named
public class ConfigurationRemoverService {

    private final TeamDAO teamDAO;
    private final VacmanUserDAO vacmanUserDAO;
    private final HolidayDataDAO holidayDataDAO;
    private final HolidaySchemeDAO holidaySchemeDAO;
    private final WorkweekSchemeDAO workweekSchemeDAO;
    private final VacationDocumentDAO vacationDocumentDAO;
    private final UserVacationInstanceDAO userVacationInstanceDAO;
    private final UserVacationDefinitionDAO userVacationDefinitionDAO;
    /**
     * Clears the stored vacation types in removeAllConfiguration.
     */
    private final VacationTypeDAO vacationKindDAO;
    private final ConfigurationDAO configurationDAO;
    private final TeamMemberUserDAO teamMemberUserDAO;
    private final TeamMemberGroupDAO teamMemberGroupDAO;
    private final ConfigurationAuditLog configurationAuditLog;

    @Inject
    public ConfigurationRemoverService(
            TeamDAO teamDAO,
            VacmanUserDAO vacmanUserDAO,
            HolidayDataDAO holidayDataDAO,
            HolidaySchemeDAO holidaySchemeDAO,
            WorkweekSchemeDAO workweekSchemeDAO,
            VacationDocumentDAO vacationDocumentDAO,
            UserVacationInstanceDAO userVacationInstanceDAO,
            UserVacationDefinitionDAO userVacationDefinitionDAO,
            VacationTypeDAO vacationKindDAO,
            ConfigurationDAO configurationDAO,
            TeamMemberUserDAO teamMemberUserDAO,
            TeamMemberGroupDAO teamMemberGroupDAO,
            ConfigurationAuditLog configurationAuditLog) {
        this.teamDAO = teamDAO;
        this.vacmanUserDAO = vacmanUserDAO;
        this.holidayDataDAO = holidayDataDAO;
        this.holidaySchemeDAO = holidaySchemeDAO;
        this.workweekSchemeDAO = workweekSchemeDAO;
        this.vacationDocumentDAO = vacationDocumentDAO;
        this.userVacationInstanceDAO = userVacationInstanceDAO;
        this.userVacationDefinitionDAO = userVacationDefinitionDAO;
        this.vacationKindDAO = vacationKindDAO;
        this.configurationDAO = configurationDAO;
        this.teamMemberUserDAO = teamMemberUserDAO;
        this.teamMemberGroupDAO = teamMemberGroupDAO;
        this.configurationAuditLog = configurationAuditLog;
    }

    /**
     * Deletes run strictly in the listed order: membership rows before teams, holiday data before
     * holiday schemes, and vacation instances before the definitions and types after them. If any
     * deleteAll throws, every later delete and the audit entry are skipped, and this method does
     * nothing to restore the tables it already cleared.
     */
    public void removeAllConfiguration() {
        teamMemberUserDAO.deleteAll();
        teamMemberGroupDAO.deleteAll();
        teamDAO.deleteAll();
        vacmanUserDAO.deleteAll();
        holidayDataDAO.deleteAll();
        holidaySchemeDAO.deleteAll();
        workweekSchemeDAO.deleteAll();
        vacationDocumentDAO.deleteAll();
        userVacationInstanceDAO.deleteAll();
        userVacationDefinitionDAO.deleteAll();
        vacationKindDAO.deleteAll();
        configurationDAO.deleteAll();
        // Logged only after every deleteAll has returned, so this entry means the whole sequence
        // ran.
        configurationAuditLog.logConfigurationDeleted();
    }
}
