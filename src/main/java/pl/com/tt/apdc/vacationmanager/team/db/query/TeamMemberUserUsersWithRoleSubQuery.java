/*
 * Builds a QueryDSL subquery that selects the user ids of direct team user members whose stored
 * role equals the given role's enum name.
 */
package pl.com.tt.apdc.vacationmanager.team.db.query;

import com.querydsl.core.types.SubQueryExpression;
import com.querydsl.sql.SQLExpressions;

import pl.com.tt.apdc.vacationmanager.core.db.query.DslSubQuery;
import pl.com.tt.apdc.vacationmanager.team.db.query.qtype.QTeamMemberUserModel;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;

public class TeamMemberUserUsersWithRoleSubQuery implements DslSubQuery {
    private final TeamRole teamRole;

    public TeamMemberUserUsersWithRoleSubQuery(TeamRole teamRole) {
        this.teamRole = teamRole;
    }

    @Override
    public SubQueryExpression prepareSubQuery() {
        QTeamMemberUserModel qUser = new QTeamMemberUserModel();

        // Rows from all teams match, and there is no DISTINCT, so a user holding the role in two
        // teams yields two ids.
        return SQLExpressions.select(qUser.USER_ID)
                .from(qUser)
                .where(qUser.ROLE.eq(teamRole.name()));
    }

}
