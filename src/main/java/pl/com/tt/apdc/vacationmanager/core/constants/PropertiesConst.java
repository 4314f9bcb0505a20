/*
 * Holds the property keys under which the plugin's name and key are read.
 */
package pl.com.tt.apdc.vacationmanager.core.constants;

public class PropertiesConst {

  public static final String PLUGIN_NAME = "vacationmanager.property.name";
  public static final String PLUGIN_KEY = "vacationmanager.property.plugin.key";
}
