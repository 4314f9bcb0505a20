/*
 * Holds a list of error messages; the result is valid exactly when that list is empty. Instances
 * are built with the Lombok builder, whose @Singular adds messages one at a time.
 */
package pl.com.tt.apdc.vacationmanager.core.validator;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;

@Builder
public class ValidationResult {

    /**
     * A single shared instance with no errors, returned by valid() so no new object is built each
     * time.
     */
    private static final ValidationResult VALID_RESULT = ValidationResult.builder().build();

    @Getter
    @Singular()
    private List<String> errors = new ArrayList<>();

    public static ValidationResult withError(String errorMessage) {
        // Builds a result whose list holds just this one message.
        return ValidationResult.builder().error(errorMessage).build();
    }

    public static ValidationResult valid() {
        return VALID_RESULT;
    }

    public String getAllErrorsString() {
        // Joins the messages with ", "; with no errors the result is an empty string.
        return errors.stream().collect(Collectors.joining(", "));
    }

    public Stream<String> getErrorsStream() {
        return errors.stream();
    }

    public boolean isValid() {
        return errors.isEmpty();
    }
}
