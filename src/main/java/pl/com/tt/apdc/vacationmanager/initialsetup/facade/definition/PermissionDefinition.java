/*
 * Holds a permission scheme's name, description and a list of Jira PermissionGrantInput grants,
 * filled through chainable setters so a caller can build the whole definition in one expression.
 * The grant list stays null until addPermissionGrant or setPermissionGrantList assigns it, and the
 * getter hides that null by handing out an empty list.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition;

import com.atlassian.jira.permission.PermissionGrantInput;

import java.util.LinkedList;
import java.util.List;

public class PermissionDefinition {


    private String schemeName;
    private String schemeDescription;

    List<PermissionGrantInput> permissionGrantList;


    public PermissionDefinition(String schemeName, String schemeDescription) {
        this.schemeName = schemeName;
        this.schemeDescription = schemeDescription;
    }

    public String getSchemeName() {
        return schemeName;
    }

    public PermissionDefinition setSchemeName(String schemeName) {
        this.schemeName = schemeName;
        return this;
    }

    public String getSchemeDescription() {
        return schemeDescription;
    }

    public PermissionDefinition setSchemeDescription(String schemeDescription) {
        this.schemeDescription = schemeDescription;
        return this;
    }

    /**
     * When no list is held, the returned empty list is new on each call and is not stored, so
     * adding to it leaves this definition unchanged; addPermissionGrant is the way to add grants.
     */
    public List<PermissionGrantInput> getPermissionGrantList() {
        if (permissionGrantList == null) {
            return new LinkedList<>();
        }
        return permissionGrantList;
    }

    public PermissionDefinition setPermissionGrantList(List<PermissionGrantInput> permissionGrantList) {
        this.permissionGrantList = permissionGrantList;
        return this;
    }

    public PermissionDefinition addPermissionGrant(PermissionGrantInput permissionGrantInput) {
        if (permissionGrantList == null) {
            permissionGrantList = new LinkedList<>();
        }
        this.permissionGrantList.add(permissionGrantInput);
        return this;
    }

}
