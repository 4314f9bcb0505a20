/*
 * Maps the team group membership table for QueryDSL. The string constants name the columns, and
 * the typed path fields built from them let queries refer to id, group name, role and team id. The
 * constructor binds the model to the prefixed physical table name rather than to TABLE_NAME.
 */
package pl.com.tt.apdc.vacationmanager.team.db.query.qtype;

import com.atlassian.pocketknife.spi.querydsl.EnhancedRelationalPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QTeamMemberGroupModel extends EnhancedRelationalPathBase<QTeamMemberGroupModel> {
    public static final String TABLE_NAME = "Team_Member_Group";
    public static final String ID_COLUMN = "ID";
    public static final String GROUP_NAME_COLUMN = "GROUP_NAME";
    public static final String ROLE_COLUMN = "ROLE";
    public static final String TEAM_ID_COLUMN = "TEAM_ID";

    public final NumberPath<Integer> ID = createIntegerCol(ID_COLUMN).build();
    public final StringPath GROUP_NAME = createStringCol(GROUP_NAME_COLUMN).build();
    /**
     * Holds the TeamRole enum name, which is what the role subqueries compare it against.
     */
    public final StringPath ROLE = createStringCol(ROLE_COLUMN).build();
    public final NumberPath<Integer> TEAM_ID = createIntegerCol(TEAM_ID_COLUMN).build();

    public QTeamMemberGroupModel() {
        // This prefixed name is the one used in generated SQL, while TABLE_NAME keeps the
        // unprefixed form.
        super(QTeamMemberGroupModel.class, "AO_680A11_Team_Member_Group");
    }

}
