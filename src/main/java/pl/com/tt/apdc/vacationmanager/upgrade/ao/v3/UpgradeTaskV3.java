/*
 * Moves stored data to model version 3. It migrates the configuration, team and team member group
 * tables and, when the stored version is older than 3, creates one default team from the first
 * configuration row. That team gets two member groups: the configured supervisor group with the
 * SUPERVISOR role and the configured user group with the USER role. initServices must run before
 * the helpers, since they use the DAO fields it sets.
 */
package pl.com.tt.apdc.vacationmanager.upgrade.ao.v3;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.team.db.dao.TeamDAO;
import pl.com.tt.apdc.vacationmanager.team.db.dao.TeamMemberGroupDAO;
import pl.com.tt.apdc.vacationmanager.team.db.entity.TeamEntity;
import pl.com.tt.apdc.vacationmanager.team.db.entity.TeamMemberGroupEntity;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamBean;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamMemberGroupBean;
import pl.com.tt.apdc.vacationmanager.upgrade.ao.v3.db.entity.ConfigurationEntityV2;

@Scanned
public class UpgradeTaskV3 implements ActiveObjectsUpgradeTask {

  private static final Logger log = LoggerFactory.getLogger(UpgradeTaskV3.class);
  /**
   * Target version that upgrade compares against the stored one before creating the team.
   */
  private final ModelVersion modelVersion = ModelVersion.valueOf("3");
  private final I18nHelper i18nHelper;
  protected ActiveObjects activeObjects;
  protected TeamDAO teamDAO;
  protected TeamMemberGroupDAO teamMemberGroupDAO;

  @Inject
  public UpgradeTaskV3(@ComponentImport I18nHelper i18nHelper) {
    this.i18nHelper = i18nHelper;
  }

  @Override
  public ModelVersion getModelVersion() {
    return modelVersion;
  }

  @Override
  public void upgrade(ModelVersion currentVersion, ActiveObjects activeObjects) {
    this.activeObjects = activeObjects;
    // Tables are migrated on every call; only the team creation below depends on currentVersion.
    activeObjects.migrate(
        ConfigurationEntityV2.class,
        TeamEntity.class,
        TeamMemberGroupEntity.class
    );
    this.initServices(activeObjects);
    // A null currentVersion skips the team creation entirely.
    if (currentVersion != null && currentVersion.isOlderThan(this.modelVersion)) {
      log.info("Upgrading ao model from {} to {}", currentVersion, this.modelVersion);

      ConfigurationEntityV2 configurationEntity = null;
      ConfigurationEntityV2[] configurationEntities = activeObjects.find(
          ConfigurationEntityV2.class
      );
      if (configurationEntities.length > 0) {
        // Only the first configuration row supplies the two group names; further rows are ignored.
        configurationEntity = configurationEntities[0];
        TeamEntity team = createDefaultTeam();
        // A null result from the DAO means neither group link is written, and the failure is
        // logged as an error.
        if (team != null) {
          addGroupToTeam(team, configurationEntity.getSupervisorGroupId(), TeamRole.SUPERVISOR);
          addGroupToTeam(team, configurationEntity.getUserGroupId(), TeamRole.USER);
          log.info("Team created. Migration completed successfully.");
        } else {
          log.error("Cannot create default team. Aborting!");
        }
      } else {
        log.info("Aborting. Configuration data does not exists!");
      }
    }
  }

  protected TeamEntity createDefaultTeam() {
    TeamBean team = new TeamBean();
    // Name and description are translated texts, so their wording depends on the I18nHelper locale
    // when the task runs.
    team.setName(
        i18nHelper.getText("vacationmanager.upgradetask.default.team")
    );
    team.setDescription(
        i18nHelper.getText("vacationmanager.upgradetask.default.team.description")
    );
    return teamDAO.create(team);
  }

  protected TeamMemberGroupEntity addGroupToTeam(TeamEntity team, String groupName, TeamRole role) {
    TeamMemberGroupBean bean = new TeamMemberGroupBean();
    // The link is made by the team's database id, so the team must already have been created.
    bean.setTeamId(team.getID());
    bean.setGroupName(groupName);
    bean.setRole(role);
    // upgrade does not use the returned entity; it is returned only for callers that need it.
    return teamMemberGroupDAO.create(bean);
  }

  protected void initServices(ActiveObjects activeObjects) {
    this.teamDAO = new TeamDAO(activeObjects);
    // teamDAO is assigned first because TeamMemberGroupDAO takes it as an argument; reversing
    // these lines would hand it null.
    this.teamMemberGroupDAO = new TeamMemberGroupDAO(activeObjects, teamDAO);
  }
}
