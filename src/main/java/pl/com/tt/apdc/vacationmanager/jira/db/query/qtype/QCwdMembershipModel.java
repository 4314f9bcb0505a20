/*
 * Describes the CWD_MEMBERSHIP table as a Querydsl relational path, so queries can link parent and
 * child entries either by numeric id or by lowercase name. Each column path is built once per
 * instance from the matching name constant. The constants stay public, so other code can reuse the
 * same column spellings.
 */
package pl.com.tt.apdc.vacationmanager.jira.db.query.qtype;

import com.atlassian.pocketknife.spi.querydsl.EnhancedRelationalPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QCwdMembershipModel extends EnhancedRelationalPathBase<QCwdMembershipModel> {

  public static final String TABLE_NAME = "CWD_MEMBERSHIP";

  public static final String ID_COLUMN = "id";
  public static final String PARENT_ID_COLUMN = "parent_id";
  public static final String CHILD_ID_COLUMN = "child_id";
  public static final String MEMBERSHIP_TYPE_COLUMN = "membership_type";
  public static final String GROUP_TYPE_COLUMN = "group_type";
  public static final String PARENT_NAME_COLUMN = "parent_name";
  public static final String LOWER_PARENT_NAME_COLUMN = "lower_parent_name";
  public static final String CHILD_NAME_COLUMN = "child_name";
  public static final String LOWER_CHILD_NAME_COLUMN = "lower_child_name";
  public static final String DIRECTORY_ID_COLUMN = "directory_id";

  /**
   * Only ID is marked as the primary key. ID is a Long column, while PARENT_ID and CHILD_ID below
   * are Integer columns, so values compared against them need the matching numeric type.
   */
  public final NumberPath ID = createLongCol(ID_COLUMN).asPrimaryKey().build();
  public final NumberPath PARENT_ID = createIntegerCol(PARENT_ID_COLUMN).build();
  public final NumberPath CHILD_ID = createIntegerCol(CHILD_ID_COLUMN).build();
  public final StringPath MEMBERSHIP_TYPE = createStringCol(MEMBERSHIP_TYPE_COLUMN).build();
  public final StringPath GROUP_TYPE = createStringCol(GROUP_TYPE_COLUMN).build();
  public final StringPath PARENT_NAME = createStringCol(PARENT_NAME_COLUMN).build();
  public final StringPath LOWER_PARENT_NAME = createStringCol(LOWER_PARENT_NAME_COLUMN).build();
  public final StringPath CHILD_NAME = createStringCol(CHILD_NAME_COLUMN).build();
  public final StringPath LOWER_CHILD_NAME = createStringCol(LOWER_CHILD_NAME_COLUMN).build();
  /**
   * DIRECTORY_ID is a Long column like ID, not an Integer column like the parent and child ids.
   */
  public final NumberPath DIRECTORY_ID = createLongCol(DIRECTORY_ID_COLUMN).build();

  public QCwdMembershipModel() {
    super(QCwdMembershipModel.class, TABLE_NAME);
  }
}
