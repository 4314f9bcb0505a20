/*
 * Pairs one user id with that user's list of instance DTOs, built via the builder or the all-args
 * constructor.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.db.query.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@AllArgsConstructor
@Getter
@Builder
public class UserVacationInstancesResultDTO {
    private Long userId;
    private List<UserVacationInstanceDTO> instances;
}
