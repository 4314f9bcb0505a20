/*
 * Combines the direct-member subquery and the group-derived subquery for one role into a single
 * union of user ids. Callers get every user who holds that role, either personally or through a
 * group, in any team. The constructor builds both parts from the same role, and each call to
 * prepareSubQuery creates fresh expressions.
 */
package pl.com.tt.apdc.vacationmanager.team.db.query;

import com.querydsl.core.types.SubQueryExpression;
import com.querydsl.sql.SQLExpressions;

import pl.com.tt.apdc.vacationmanager.core.db.query.DslSubQuery;
import pl.com.tt.apdc.vacationmanager.team.db.query.qtype.QTeamMemberUserModel;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;

public class UsersWithRoleSubQuery implements DslSubQuery {
    private final TeamMemberGroupUsersWithRoleSubQuery teamMemberGroupUsersWithRoleSubQuery;
    private final TeamMemberUserUsersWithRoleSubQuery teamMemberUserUsersWithRoleSubQuery;

    public UsersWithRoleSubQuery(TeamRole teamRole) {
        this.teamMemberUserUsersWithRoleSubQuery = new TeamMemberUserUsersWithRoleSubQuery(teamRole);
        this.teamMemberGroupUsersWithRoleSubQuery = new TeamMemberGroupUsersWithRoleSubQuery(teamRole);
    }

    @Override
    public SubQueryExpression prepareSubQuery() {
        QTeamMemberUserModel qUser = new QTeamMemberUserModel();
        
        SubQueryExpression idsFromUserMember = teamMemberUserUsersWithRoleSubQuery.prepareSubQuery();
        SubQueryExpression idsFromGroupMember = teamMemberGroupUsersWithRoleSubQuery.prepareSubQuery();
        // union, unlike unionAll, removes duplicate rows. A user who is both a direct and a group
        // member with the role, or who appears twice within one part, is therefore returned once.
        return SQLExpressions.select(qUser.ID).union(idsFromUserMember, idsFromGroupMember);
    }
}
