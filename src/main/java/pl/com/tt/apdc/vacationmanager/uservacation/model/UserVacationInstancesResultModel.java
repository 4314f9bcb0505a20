/*
 * Pairs a Jira user with that user's vacation instances; the no-arg constructor leaves both fields
 * null.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model;

import com.atlassian.jira.user.ApplicationUser;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class UserVacationInstancesResultModel {
    private ApplicationUser user;
    private List<UserVacationInstanceModel> instances;
}
