/*
 * Builds a QueryDSL subquery that returns the ids of users who reach a team role through group
 * membership. It joins the membership table to team group entries on the group name and on the
 * role's enum name, and projects each matching membership's child id.
 */
package pl.com.tt.apdc.vacationmanager.team.db.query;

import com.querydsl.core.types.SubQueryExpression;
import com.querydsl.sql.SQLExpressions;

import pl.com.tt.apdc.vacationmanager.core.db.query.DslSubQuery;
import pl.com.tt.apdc.vacationmanager.jira.db.query.qtype.QCwdMembershipModel;
import pl.com.tt.apdc.vacationmanager.team.db.query.qtype.QTeamMemberGroupModel;
import pl.com.tt.apdc.vacationmanager.team.db.query.qtype.QTeamMemberUserModel;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;

public class TeamMemberGroupUsersWithRoleSubQuery implements DslSubQuery {
    private final TeamRole teamRole;

    public TeamMemberGroupUsersWithRoleSubQuery(TeamRole teamRole) {
        this.teamRole = teamRole;
    }

    @Override
    public SubQueryExpression prepareSubQuery() {
        QCwdMembershipModel qMembership = new QCwdMembershipModel();
        QTeamMemberGroupModel qTeam = new QTeamMemberGroupModel();
        QTeamMemberUserModel qUser = new QTeamMemberUserModel();

        // The child id is aliased as the team user USER_ID column so that its column name matches
        // the direct-member subquery when the two are unioned. No team filter is applied, so
        // groups from every team count. A user who belongs to two matching groups appears twice
        // here.
        return SQLExpressions.select(qMembership.CHILD_ID.as(qUser.USER_ID))
                .from(qMembership)
                .innerJoin(qTeam)
                .on(
                        qTeam.GROUP_NAME.eq(qMembership.PARENT_NAME)
                                .and(qTeam.ROLE.eq(teamRole.name()))
                );
    }

}
