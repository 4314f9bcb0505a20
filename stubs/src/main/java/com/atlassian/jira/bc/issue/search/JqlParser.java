// Part of the stand-in for Jira's SearchService: a small JQL parser (fields, = != < <= > >= in, not in, is [not] EMPTY,
// AND, OR, parentheses, lists and function calls). Written from the plug-in's calls.
package com.atlassian.jira.bc.issue.search;

import com.atlassian.query.Query;
import com.atlassian.query.QueryImpl;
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

import java.util.ArrayList;
import java.util.List;

class JqlParser {
    private static final String SPECIAL_CHARACTERS = "()=!<>,\"'~";

    private final String jql;
    private final List<Token> tokens;
    private int position;

    private JqlParser(String jql) throws JqlParseException {
        this.jql = jql;
        this.tokens = tokenize(jql);
    }

    /** The query of the JQL text; blank text gives a query without condition. */
    static Query parse(String jql) throws JqlParseException {
        if (jql == null || jql.trim().isEmpty()) {
            return new QueryImpl(null, jql);
        }
        JqlParser parser = new JqlParser(jql);
        // Only clauses are parsed here, so a trailing ORDER BY, which Jira's JQL accepts, is left
        // unread and the check below rejects the query.
        Clause clause = parser.parseOr();
        if (parser.position < parser.tokens.size()) {
            throw parser.error("Expected AND, OR or the end of the query but found '" + parser.peek().text + "'");
        }
        return new QueryImpl(clause, jql);
    }

    private Clause parseOr() throws JqlParseException {
        List<Clause> clauses = new ArrayList<>();
        clauses.add(parseAnd());
        while (peekKeyword("OR")) {
            position++;
            clauses.add(parseAnd());
        }
        return clauses.size() == 1 ? clauses.get(0) : new OrClause(clauses);
    }

    private Clause parseAnd() throws JqlParseException {
        List<Clause> clauses = new ArrayList<>();
        clauses.add(parseUnit());
        while (peekKeyword("AND")) {
            position++;
            clauses.add(parseUnit());
        }
        return clauses.size() == 1 ? clauses.get(0) : new AndClause(clauses);
    }

    private Clause parseUnit() throws JqlParseException {
        if (peekSymbol("(")) {
            position++;
            Clause clause = parseOr();
            expectSymbol(")");
            return clause;
        }
        // A clause that starts with NOT, as Jira's JQL allows (NOT status = Done), is not handled
        // here: NOT is taken as the field name and parsing then fails or goes wrong at the next
        // token.
        Token field = next("a field name");
        if (field.kind == TokenKind.SYMBOL) {
            throw error("Expected a field name but found '" + field.text + "'");
        }
        Operator operator = parseOperator();
        Operand operand = parseOperand(operator);
        return new TerminalClause(field.text, operator, operand);
    }

    private Operator parseOperator() throws JqlParseException {
        Token token = next("an operator");
        if (token.kind == TokenKind.SYMBOL) {
            // The tokenizer emits "~", but it reaches the default branch and is rejected as an
            // unsupported operator. Jira's JQL supports ~ (contains text), and also the WAS and
            // CHANGED operators, which this stub does not accept at all.
            switch (token.text) {
                case "=":
                    return Operator.EQUALS;
                case "!=":
                    return Operator.NOT_EQUALS;
                case "<":
                    return Operator.LESS_THAN;
                case "<=":
                    return Operator.LESS_THAN_EQUALS;
                case ">":
                    return Operator.GREATER_THAN;
                case ">=":
                    return Operator.GREATER_THAN_EQUALS;
                default:
                    throw error("Unsupported operator '" + token.text + "'");
            }
        }
        if (token.isKeyword("IN")) {
            return Operator.IN;
        }
        if (token.isKeyword("NOT")) {
            if (peekKeyword("IN")) {
                position++;
                return Operator.NOT_IN;
            }
            throw error("Expected IN after NOT");
        }
        if (token.isKeyword("IS")) {
            if (peekKeyword("NOT")) {
                position++;
                return Operator.IS_NOT;
            }
            return Operator.IS;
        }
        throw error("Expected an operator but found '" + token.text + "'");
    }

    private Operand parseOperand(Operator operator) throws JqlParseException {
        if (operator == Operator.IS || operator == Operator.IS_NOT) {
            Token token = next("EMPTY");
            if (token.isKeyword("EMPTY") || token.isKeyword("NULL")) {
                return EmptyOperand.EMPTY;
            }
            throw error("Only EMPTY may follow " + operator.getDisplayString().toUpperCase());
        }
        if (peekSymbol("(")) {
            position++;
            List<Operand> values = new ArrayList<>();
            values.add(parseSingleOperand());
            while (peekSymbol(",")) {
                position++;
                values.add(parseSingleOperand());
            }
            expectSymbol(")");
            return new MultiValueOperand(values);
        }
        Operand operand = parseSingleOperand();
        if ((operator == Operator.IN || operator == Operator.NOT_IN) && operand instanceof SingleValueOperand) {
            throw error("Expected a list in parentheses after " + operator.getDisplayString().toUpperCase());
        }
        return operand;
    }

    private Operand parseSingleOperand() throws JqlParseException {
        Token token = next("a value");
        if (token.kind == TokenKind.SYMBOL) {
            throw error("Expected a value but found '" + token.text + "'");
        }
        if (token.kind == TokenKind.WORD && peekSymbol("(")) {
            position++;
            List<String> args = new ArrayList<>();
            if (!peekSymbol(")")) {
                args.add(nextArgument());
                while (peekSymbol(",")) {
                    position++;
                    args.add(nextArgument());
                }
            }
            expectSymbol(")");
            return new FunctionOperand(token.text, args);
        }
        if (token.kind == TokenKind.WORD && (token.isKeyword("EMPTY") || token.isKeyword("NULL"))) {
            return EmptyOperand.EMPTY;
        }
        if (token.kind == TokenKind.WORD && token.text.matches("-?\\d{1,18}")) {
            return new SingleValueOperand(Long.valueOf(token.text));
        }
        return new SingleValueOperand(token.text);
    }

    private String nextArgument() throws JqlParseException {
        Token token = next("a function argument");
        if (token.kind == TokenKind.SYMBOL) {
            throw error("Expected a function argument but found '" + token.text + "'");
        }
        return token.text;
    }

    private Token peek() {
        return position < tokens.size() ? tokens.get(position) : null;
    }

    private Token next(String expected) throws JqlParseException {
        Token token = peek();
        if (token == null) {
            throw error("Expected " + expected + " but the query ended");
        }
        position++;
        return token;
    }

    private boolean peekKeyword(String keyword) {
        Token token = peek();
        return token != null && token.isKeyword(keyword);
    }

    private boolean peekSymbol(String symbol) {
        Token token = peek();
        return token != null && token.kind == TokenKind.SYMBOL && token.text.equals(symbol);
    }

    private void expectSymbol(String symbol) throws JqlParseException {
        Token token = next("'" + symbol + "'");
        if (token.kind != TokenKind.SYMBOL || !token.text.equals(symbol)) {
            throw error("Expected '" + symbol + "' but found '" + token.text + "'");
        }
    }

    private JqlParseException error(String message) {
        return new JqlParseException("Error in the JQL Query: " + message + " (query: " + jql + ")");
    }

    private static List<Token> tokenize(String jql) throws JqlParseException {
        List<Token> tokens = new ArrayList<>();
        int i = 0;
        while (i < jql.length()) {
            char c = jql.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '"' || c == '\'') {
                StringBuilder text = new StringBuilder();
                i++;
                while (true) {
                    if (i >= jql.length()) {
                        throw new JqlParseException("Error in the JQL Query: the quoted string starting with " + c
                                + " is not closed (query: " + jql + ")");
                    }
                    char d = jql.charAt(i);
                    if (d == '\\' && i + 1 < jql.length()) {
                        text.append(jql.charAt(i + 1));
                        i += 2;
                    } else if (d == c) {
                        i++;
                        break;
                    } else {
                        text.append(d);
                        i++;
                    }
                }
                tokens.add(new Token(TokenKind.QUOTED, text.toString()));
            } else if (c == '(' || c == ')' || c == ',' || c == '=') {
                tokens.add(new Token(TokenKind.SYMBOL, String.valueOf(c)));
                i++;
            } else if (c == '!' || c == '<' || c == '>') {
                if (i + 1 < jql.length() && jql.charAt(i + 1) == '=') {
                    tokens.add(new Token(TokenKind.SYMBOL, c + "="));
                    i += 2;
                } else if (c == '!') {
                    // The not-contains operator "!~", valid in Jira's JQL, fails here because '!'
                    // may only be followed by '='.
                    throw new JqlParseException("Error in the JQL Query: '!' must be followed by '=' (query: " + jql + ")");
                } else {
                    tokens.add(new Token(TokenKind.SYMBOL, String.valueOf(c)));
                    i++;
                }
            } else if (c == '~') {
                tokens.add(new Token(TokenKind.SYMBOL, "~"));
                i++;
            } else {
                int start = i;
                while (i < jql.length() && !Character.isWhitespace(jql.charAt(i))
                        && SPECIAL_CHARACTERS.indexOf(jql.charAt(i)) < 0) {
                    i++;
                }
                tokens.add(new Token(TokenKind.WORD, jql.substring(start, i)));
            }
        }
        return tokens;
    }

    private enum TokenKind {
        WORD, QUOTED, SYMBOL
    }

    private static class Token {
        private final TokenKind kind;
        private final String text;

        private Token(TokenKind kind, String text) {
            this.kind = kind;
            this.text = text;
        }

        private boolean isKeyword(String keyword) {
            return kind == TokenKind.WORD && text.equalsIgnoreCase(keyword);
        }
    }

    static class JqlParseException extends Exception {
        JqlParseException(String message) {
            super(message);
        }
    }
}
