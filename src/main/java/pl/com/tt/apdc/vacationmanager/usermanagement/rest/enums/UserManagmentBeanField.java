/*
 * Maps bean field constants to the field name attached to REST errors; NAME gives userName.
 */
package pl.com.tt.apdc.vacationmanager.usermanagement.rest.enums;

public enum UserManagmentBeanField
{
    NAME("userName");

    String fieldName;

    UserManagmentBeanField(String _fieldName)
    {
        fieldName = _fieldName;
    }
    
    public String getFieldName()
    {
        return fieldName;
    }
}
