package pl.com.tt.apdc.vacationmanager.team.model;

import java.beans.ConstructorProperties;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import pl.com.tt.apdc.vacationmanager.team.db.entity.TeamEntity;

/**
 * Immutable view of a team. Equality covers all four fields, so two models built from the same
 * row are equal; distinct() and sets of teams rely on it.
 */
@Getter
@EqualsAndHashCode
@ToString
public class TeamModel {

    private final Integer id;
    private final String name;
    private final String description;
    private final Boolean allowUsersViewStatistics;

    /**
     * Copies the stored row's fields into a new builder.
     */
    public static TeamModelBuilder builder(TeamEntity entity) {
        return new TeamModelBuilder()
                .id(entity.getID())
                .name(entity.getName())
                .description(entity.getDescription())
                .allowUsersViewStatistics(entity.getAllowUsersViewStatistics());
    }

    @Builder
    @ConstructorProperties({"id", "name", "description", "allowUsersViewStatistics"})
    TeamModel(Integer id,
              String name,
              String description,
              Boolean allowUsersViewStatistics) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.allowUsersViewStatistics = allowUsersViewStatistics;
    }

}
