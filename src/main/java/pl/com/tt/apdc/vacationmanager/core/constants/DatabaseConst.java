/*
 * Holds the table-name prefix constant for the plugin's database tables.
 */
package pl.com.tt.apdc.vacationmanager.core.constants;

public interface DatabaseConst {

  String AO_TABLE_PREFIX = "AO_680A11_";
}
