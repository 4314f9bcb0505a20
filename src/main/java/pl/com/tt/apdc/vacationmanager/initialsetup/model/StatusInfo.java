package pl.com.tt.apdc.vacationmanager.initialsetup.model;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * What a workflow step's status is created with when Jira has no status of the step's name: one
 * value of the statuses JSON file, which is keyed by step name. A null category id means Jira's
 * default status category.
 */
@Data
@NoArgsConstructor
public class StatusInfo {

    private String name;
    private String description;
    private Long statusCategoryId;
}
