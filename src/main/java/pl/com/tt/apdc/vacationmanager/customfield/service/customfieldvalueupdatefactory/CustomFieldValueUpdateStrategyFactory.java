/*
 * Collects every injected CustomFieldValueUpdateStrategy bean and hands them to
 * GenericStrategyFactory. CustomFieldValueUpdateService then selects one by IssueObjectType via
 * getStrategyForType.
 */
package pl.com.tt.apdc.vacationmanager.customfield.service.customfieldvalueupdatefactory;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.genericstrategyfactory.GenericStrategyFactory;

@Named
public class CustomFieldValueUpdateStrategyFactory extends GenericStrategyFactory<IssueObjectType, CustomFieldValueUpdateStrategy> {
    @Inject
    public CustomFieldValueUpdateStrategyFactory(List<CustomFieldValueUpdateStrategy> strategyList) {
        super(strategyList);
    }
}
