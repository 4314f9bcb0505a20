/*
 * Maps the APP_USER table for Querydsl queries, exposing its id primary key, user key and
 * lowercased user name as typed column paths built in field initialisers; the no-argument
 * constructor binds the class to that table name.
 */
package pl.com.tt.apdc.vacationmanager.jira.db.query.qtype;

import com.atlassian.pocketknife.spi.querydsl.EnhancedRelationalPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QAppUserModel extends EnhancedRelationalPathBase<QAppUserModel> {

  public static final String TABLE_NAME = "APP_USER";
  public static final String USER_ID_COLUMN = "id";
  public static final String USER_KEY_COLUMN = "user_key";
  public static final String LOWER_USER_COLUMN ="lower_user_name";

  public final NumberPath USER_ID = createLongCol(USER_ID_COLUMN).asPrimaryKey().build();
  public final StringPath USER_KEY = createStringCol(USER_KEY_COLUMN).build();
  public final StringPath LOWER_USER_NAME = createStringCol(LOWER_USER_COLUMN).build();

  public QAppUserModel() {
    super(QAppUserModel.class, TABLE_NAME);
  }
}
