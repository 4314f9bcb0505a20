/*
 * Adapts the shared BeanDiff to vacation type models by handing it field names to leave out of
 * audit value lists.
 */
package pl.com.tt.apdc.vacationmanager.meta.audit.diff;

import java.util.Arrays;
import java.util.List;

import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.audit.BeanDiff;

@Named
public class VacationTypeBeanDiff extends BeanDiff {
    /**
     * Identifiers and linked objects named here are passed to the BeanDiff constructor, so they
     * never appear in audit entries.
     */
    private static final List<String> additionalIgnoredFields = Arrays.asList(
            "id", "builder", "vacationType", "issueType", "issueTypeId",
            "periodDefinition", "vacationType"
    );

    public VacationTypeBeanDiff() {
        super(additionalIgnoredFields);
    }

}
