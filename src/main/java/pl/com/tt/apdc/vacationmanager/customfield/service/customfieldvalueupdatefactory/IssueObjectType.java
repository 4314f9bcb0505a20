/*
 * Kinds of issue objects, used as the key for picking an update strategy.
 */
package pl.com.tt.apdc.vacationmanager.customfield.service.customfieldvalueupdatefactory;

public enum IssueObjectType {
    ISSUE, MUTABLE_ISSUE
}
