/*
 * Describes the CWD_USER table as a Querydsl relational path, with one typed column path per
 * column, each built in a field initialiser from its public name constant. Most text columns come
 * in pairs with a lower_ variant. A query can therefore match case-insensitively by comparing a
 * lowercased value against the lower_ column.
 */
package pl.com.tt.apdc.vacationmanager.jira.db.query.qtype;

import com.atlassian.pocketknife.spi.querydsl.EnhancedRelationalPathBase;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.DatePath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import java.util.Date;

public class QCwdUserModel extends EnhancedRelationalPathBase<QCwdUserModel> {

  public static final String TABLE_NAME = "CWD_USER";

  public static final String ID_COLUMN = "id";
  public static final String DIRECTORY_ID_COLUMN = "directory_id";
  public static final String USER_NAME_COLUMN = "user_name";
  public static final String LOWER_USER_NAME_COLUMN = "lower_user_name";
  public static final String ACTIVE_COLUMN = "active";
  public static final String CREATED_DATE_COLUMN = "created_date";
  public static final String UPDATED_DATE_COLUMN = "updated_date";
  public static final String FIRST_NAME_COLUMN = "first_name";
  public static final String LOWER_FIRST_NAME_COLUMN = "lower_first_name";
  public static final String LAST_NAME_COLUMN = "last_name";
  public static final String LOWER_LAST_NAME_COLUMN = "lower_last_name";
  public static final String DISPLAY_NAME_COLUMN = "display_name";
  public static final String LOWER_DISPLAY_NAME_COLUMN = "lower_display_name";
  public static final String EMAIL_ADDRESS_COLUMN = "email_address";
  public static final String LOWER_EMAIL_ADDRESS_COLUMN = "lower_email_address";
  /**
   * The column builder uses this string exactly as spelled here, so queries on CREDITENTIAL
   * resolve only if the database column has this same name.
   */
  public static final String CREDITENTIAL_COLUMN = "creaditential";
  public static final String DELETED_EXTERNALLY_COLUMN = "deleted_externally";
  /**
   * Unlike the other constants, this column name is written in upper case; it is passed to the
   * builder unchanged.
   */
  public static final String EXTERNAL_ID_COLUMN = "EXTERNAL_ID";

  public final NumberPath ID = createLongCol(ID_COLUMN).asPrimaryKey().build(); /* PK */
  public final NumberPath DIRECTORY_ID = createLongCol(DIRECTORY_ID_COLUMN).build();
  public final StringPath USER_NAME = createStringCol(USER_NAME_COLUMN).build();
  public final StringPath LOWER_USER_NAME = createStringCol(LOWER_USER_NAME_COLUMN).build();
  public final BooleanPath ACTIVE = createBooleanCol(ACTIVE_COLUMN).build();
  /**
   * Both date columns are typed as java.util.Date, so values read through these paths arrive as
   * Date objects.
   */
  public final DatePath CREATED_DATE = createDateCol(CREATED_DATE_COLUMN, Date.class).build();
  public final DatePath UPDATED_DATE = createDateCol(UPDATED_DATE_COLUMN, Date.class).build();
  public final StringPath FIRST_NAME = createStringCol(FIRST_NAME_COLUMN).build();
  public final StringPath LOWER_FIRST_NAME = createStringCol(LOWER_FIRST_NAME_COLUMN).build();
  public final StringPath LAST_NAME = createStringCol(LAST_NAME_COLUMN).build();
  public final StringPath LOWER_LAST_NAME = createStringCol(LOWER_LAST_NAME_COLUMN).build();
  public final StringPath DISPLAY_NAME = createStringCol(DISPLAY_NAME_COLUMN).build();
  public final StringPath LOWER_DISPLAY_NAME = createStringCol(LOWER_DISPLAY_NAME_COLUMN).build();
  public final StringPath EMAIL_ADDRESS = createStringCol(EMAIL_ADDRESS_COLUMN).build();
  public final StringPath LOWER_EMAIL_ADDRESS = createStringCol(LOWER_EMAIL_ADDRESS_COLUMN).build();
  public final StringPath CREDITENTIAL = createStringCol(CREDITENTIAL_COLUMN).build();
  /**
   * DELETED_EXTERNALLY is built as a generic number column typed Double, and EXTERNAL_ID below as
   * an Integer column, so predicates on them need values of those types.
   */
  public final NumberPath DELETED_EXTERNALLY = createNumberCol(DELETED_EXTERNALLY_COLUMN, Double.class).build();
  public final NumberPath EXTERNAL_ID = createIntegerCol(EXTERNAL_ID_COLUMN).build();

  public QCwdUserModel() {
    super(QCwdUserModel.class, TABLE_NAME);
  }
}
