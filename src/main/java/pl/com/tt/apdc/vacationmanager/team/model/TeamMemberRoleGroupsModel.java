package pl.com.tt.apdc.vacationmanager.team.model;

import com.atlassian.crowd.embedded.api.Group;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamMemberRoleGroupsBean;

/**
 * Immutable view of how a team member holds one role: added directly, through the listed groups,
 * or both.
 */
@Getter
@EqualsAndHashCode
@ToString
public class TeamMemberRoleGroupsModel {

    private final Collection<Group> groups;
    private final boolean addedManually;

    /**
     * Copies the bean's groups, so later changes to the bean do not reach the model.
     */
    public static TeamMemberRoleGroupsModelBuilder builder(TeamMemberRoleGroupsBean bean) {
        return new TeamMemberRoleGroupsModelBuilder()
                .groups(Collections.unmodifiableList(new ArrayList<>(bean.getGroups())))
                .addedManually(bean.isAddedManually());
    }

    @Builder
    @ConstructorProperties({"groups", "addedManually"})
    TeamMemberRoleGroupsModel(Collection<Group> groups,
                              boolean addedManually) {
        this.groups = groups;
        this.addedManually = addedManually;
    }

}
