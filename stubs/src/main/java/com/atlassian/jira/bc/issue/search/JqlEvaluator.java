// Part of the stand-in for Jira's SearchService: decides whether an issue matches a parsed query. Fields: project,
// reporter, assignee, status, issuetype, id and cf[N]; function operands resolve through the registered JQL functions.
// Written from the plug-in's calls.
package com.atlassian.jira.bc.issue.search;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.issue.IssueImpl;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.label.Label;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.plugin.jql.function.AbstractJqlFunction;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.query.clause.AndClause;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.OrClause;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.EmptyOperand;
import com.atlassian.query.operand.FunctionOperand;
import com.atlassian.query.operand.MultiValueOperand;
import com.atlassian.query.operand.Operand;
import com.atlassian.query.operand.SingleValueOperand;
import com.atlassian.query.operator.Operator;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class JqlEvaluator {
    private static final Pattern CUSTOM_FIELD = Pattern.compile("cf\\[(\\d+)\\]", Pattern.CASE_INSENSITIVE);
    private static final DateTimeFormatter[] DATE_TIME_FORMATS = {
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"), DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")};
    private static final DateTimeFormatter[] DATE_FORMATS = {
            DateTimeFormatter.ofPattern("yyyy-MM-dd"), DateTimeFormatter.ofPattern("yyyy/MM/dd")};

    private final ApplicationUser user;
    private final ProjectManager projectManager;
    private final Map<String, AbstractJqlFunction> functions;
    private final Map<TerminalClause, List<QueryLiteral>> literalsByClause = new IdentityHashMap<>();
    private final Map<Long, Project> projectsById = new HashMap<>();

    JqlEvaluator(ApplicationUser user, ProjectManager projectManager, Map<String, AbstractJqlFunction> functions) {
        this.user = user;
        this.projectManager = projectManager;
        this.functions = functions;
    }

    /** Null clause matches every issue. */
    boolean matches(Clause clause, Issue issue) throws JqlEvaluationException {
        if (clause == null) {
            return true;
        }
        if (clause instanceof AndClause) {
            for (Clause part : ((AndClause) clause).getClauses()) {
                if (!matches(part, issue)) {
                    return false;
                }
            }
            return true;
        }
        if (clause instanceof OrClause) {
            for (Clause part : ((OrClause) clause).getClauses()) {
                if (matches(part, issue)) {
                    return true;
                }
            }
            return false;
        }
        return matchesTerminal((TerminalClause) clause, issue);
    }

    private boolean matchesTerminal(TerminalClause clause, Issue issue) throws JqlEvaluationException {
        List<Object> values = fieldValues(clause.getName(), issue);
        List<QueryLiteral> literals = literals(clause);
        Operator operator = clause.getOperator();
        switch (operator) {
            // IS and IS NOT only test whether the field is empty and ignore the operand. Jira
            // accepts only EMPTY or NULL after these operators.
            case IS:
                return values.isEmpty();
            case IS_NOT:
                return !values.isEmpty();
            case EQUALS:
            case IN:
                for (QueryLiteral literal : literals) {
                    if (literal.isEmpty() ? values.isEmpty() : anyEquals(clause, values, literal)) {
                        return true;
                    }
                }
                return false;
            case NOT_EQUALS:
            case NOT_IN:
                if (values.isEmpty()) {
                    return false;
                }
                for (QueryLiteral literal : literals) {
                    if (!literal.isEmpty() && anyEquals(clause, values, literal)) {
                        return false;
                    }
                }
                return true;
            // LIKE (~) and the other text or history operators also land here. For those, holds
            // always gives false, so such clauses never match. Jira runs a text search for ~.
            default:
                for (QueryLiteral literal : literals) {
                    if (literal.isEmpty()) {
                        continue;
                    }
                    for (Object value : values) {
                        Integer comparison = compare(clause, value, literal);
                        if (comparison != null && holds(operator, comparison)) {
                            return true;
                        }
                    }
                }
                return false;
        }
    }

    private static boolean holds(Operator operator, int comparison) {
        switch (operator) {
            case LESS_THAN:
                return comparison < 0;
            case LESS_THAN_EQUALS:
                return comparison <= 0;
            case GREATER_THAN:
                return comparison > 0;
            case GREATER_THAN_EQUALS:
                return comparison >= 0;
            default:
                return false;
        }
    }

    /** The field's values on the issue; empty when the field is EMPTY. */
    private List<Object> fieldValues(String fieldName, Issue issue) throws JqlEvaluationException {
        Matcher customField = CUSTOM_FIELD.matcher(fieldName.trim());
        if (customField.matches()) {
            Object value = ((IssueImpl) issue).getCustomFieldValue("customfield_" + customField.group(1));
            if (value == null) {
                return Collections.emptyList();
            }
            if (value instanceof Collection) {
                return new ArrayList<>((Collection<?>) value);
            }
            if (value instanceof String && ((String) value).isEmpty()) {
                return Collections.emptyList();
            }
            return Collections.singletonList(value);
        }
        switch (fieldName.trim().toLowerCase(Locale.ROOT)) {
            case "project":
                return single(project(issue.getProjectId()));
            case "reporter":
                return single(issue.getReporter());
            case "assignee":
                return single(issue.getAssignee());
            case "status":
                return single(issue.getStatus());
            case "issuetype":
            case "type":
                return single(issue.getIssueType());
            case "id":
                return single(issue.getId());
            default:
                // Any other field, such as key, summary or created, fails the search here,
                // although Jira can search them.
                throw new JqlEvaluationException("Field '" + fieldName + "' does not exist or cannot be searched.");
        }
    }

    private static List<Object> single(Object value) {
        return value == null ? Collections.emptyList() : Collections.singletonList(value);
    }

    private Project project(Long projectId) {
        if (projectId == null) {
            return null;
        }
        return projectsById.computeIfAbsent(projectId, projectManager::getProjectObj);
    }

    /** The literals the clause's operand stands for (functions resolved once per clause). */
    private List<QueryLiteral> literals(TerminalClause clause) throws JqlEvaluationException {
        List<QueryLiteral> literals = literalsByClause.get(clause);
        if (literals == null) {
            literals = new ArrayList<>();
            addLiterals(clause, clause.getOperand(), literals);
            literalsByClause.put(clause, literals);
        }
        return literals;
    }

    private void addLiterals(TerminalClause clause, Operand operand, List<QueryLiteral> literals) throws JqlEvaluationException {
        if (operand instanceof EmptyOperand) {
            literals.add(new QueryLiteral(operand, (String) null));
        } else if (operand instanceof SingleValueOperand) {
            SingleValueOperand single = (SingleValueOperand) operand;
            literals.add(single.getLongValue() != null
                    ? new QueryLiteral(operand, single.getLongValue())
                    : new QueryLiteral(operand, single.getStringValue()));
        } else if (operand instanceof MultiValueOperand) {
            for (Operand value : ((MultiValueOperand) operand).getValues()) {
                addLiterals(clause, value, literals);
            }
        } else if (operand instanceof FunctionOperand) {
            FunctionOperand function = (FunctionOperand) operand;
            AbstractJqlFunction jqlFunction = functions.get(function.getName().toLowerCase(Locale.ROOT));
            if (jqlFunction == null) {
                throw new JqlEvaluationException("Unable to find JQL function '" + function + "'.");
            }
            MessageSet messages = jqlFunction.validate(user, function, clause);
            if (messages != null && messages.hasAnyErrors()) {
                throw new JqlEvaluationException(String.join(" ", messages.getErrorMessages()));
            }
            List<QueryLiteral> values = jqlFunction.getValues(new QueryCreationContext(), function, clause);
            if (values != null) {
                literals.addAll(values);
            }
        } else {
            throw new JqlEvaluationException("Unsupported operand " + operand);
        }
    }

    private boolean anyEquals(TerminalClause clause, List<Object> values, QueryLiteral literal) throws JqlEvaluationException {
        for (Object value : values) {
            if (valueEquals(clause, value, literal)) {
                return true;
            }
        }
        return false;
    }

    private boolean valueEquals(TerminalClause clause, Object value, QueryLiteral literal) throws JqlEvaluationException {
        String text = literal.toString();
        if (value instanceof Project) {
            Project project = (Project) value;
            // A project matches by id or key only. Jira also resolves a project by its name.
            return text.equals(String.valueOf(project.getId())) || text.equalsIgnoreCase(project.getKey());
        }
        if (value instanceof ApplicationUser) {
            ApplicationUser applicationUser = (ApplicationUser) value;
            return text.equalsIgnoreCase(applicationUser.getName()) || text.equalsIgnoreCase(applicationUser.getKey());
        }
        if (value instanceof IssueConstant) {
            IssueConstant constant = (IssueConstant) value;
            return text.equals(constant.getId()) || text.equalsIgnoreCase(constant.getName());
        }
        if (value instanceof Option) {
            Option option = (Option) value;
            return text.equals(String.valueOf(option.getOptionId())) || text.equals(option.getValue());
        }
        if (value instanceof Label) {
            return text.equals(((Label) value).getLabel());
        }
        if (value instanceof Number || value instanceof Date) {
            Integer comparison = compare(clause, value, literal);
            return comparison != null && comparison == 0;
        }
        return text.equals(String.valueOf(value));
    }

    /** Null when the value has no order against the literal. */
    private Integer compare(TerminalClause clause, Object value, QueryLiteral literal) throws JqlEvaluationException {
        String text = literal.toString();
        if (value instanceof Date) {
            return Long.compare(((Date) value).getTime(), parseDate(clause, text).getTime());
        }
        if (value instanceof Long || value instanceof Integer) {
            try {
                return Long.compare(((Number) value).longValue(), Long.parseLong(text.trim()));
            } catch (NumberFormatException e) {
                throw new JqlEvaluationException("'" + text + "' is not a valid number for field '" + clause.getName() + "'.");
            }
        }
        if (value instanceof Number) {
            try {
                return Double.compare(((Number) value).doubleValue(), Double.parseDouble(text.trim()));
            } catch (NumberFormatException e) {
                throw new JqlEvaluationException("'" + text + "' is not a valid number for field '" + clause.getName() + "'.");
            }
        }
        if (value instanceof String) {
            // Strings are ordered with compareTo, so "b" > "A", and the comparison is
            // case-sensitive.
            return ((String) value).compareTo(text);
        }
        return null;
    }

    private static Date parseDate(TerminalClause clause, String text) throws JqlEvaluationException {
        String trimmed = text.trim();
        for (DateTimeFormatter format : DATE_TIME_FORMATS) {
            try {
                // Dates are read in the JVM's default zone. Jira uses the searching user's time
                // zone.
                return Date.from(LocalDateTime.parse(trimmed, format).atZone(ZoneId.systemDefault()).toInstant());
            } catch (DateTimeParseException e) {
                // try the next format
            }
        }
        for (DateTimeFormatter format : DATE_FORMATS) {
            try {
                return Date.from(LocalDate.parse(trimmed, format).atStartOfDay(ZoneId.systemDefault()).toInstant());
            } catch (DateTimeParseException e) {
                // try the next format
            }
        }
        // Relative dates such as "-1d" and date functions written as text do not parse here and
        // end in this error. Jira accepts them.
        throw new JqlEvaluationException("Date value '" + text + "' for field '" + clause.getName()
                + "' is invalid. Valid formats include: 'yyyy/MM/dd HH:mm', 'yyyy-MM-dd HH:mm', 'yyyy/MM/dd', 'yyyy-MM-dd'.");
    }

    static class JqlEvaluationException extends Exception {
        JqlEvaluationException(String message) {
            super(message);
        }
    }
}
