/*
 * Turns a failed Jira JQL parse result into a VacmanException. The exception message holds the
 * query and all error and warning texts. A valid parse returns without doing anything.
 */
package pl.com.tt.apdc.vacationmanager.core.validator;

import com.atlassian.jira.bc.issue.search.SearchService;

import java.util.stream.Collectors;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.core.exception.VacmanException;

@Named
public class JqlValidator {

    private static final Logger log = LoggerFactory.getLogger(JqlValidator.class);

    public void validateParseQuery(SearchService.ParseResult parseResult) throws VacmanException {
        if (!parseResult.isValid()) {
            // Errors and warnings are each joined with ", ". An empty list yields an empty string,
            // so the message can end in "warnings: ".
            String errorMessages = parseResult.getErrors().getErrorMessages().stream().collect(Collectors.joining(", "));
            String warningMessages = parseResult.getErrors().getWarningMessages().stream().collect(Collectors.joining(", "));
            // For example, query "a=" with one error e and no warnings gives: Error parsing query:
            // 'a=', got errors: e; warnings:
            throw new VacmanException("Error parsing query: '" + parseResult.getQuery() + "', got errors: " + errorMessages + "; warnings: " + warningMessages);
        }
    }

}
