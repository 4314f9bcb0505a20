/*
 * Converts team names to Jira label text and back: whitespace becomes an underscore, and a literal
 * underscore is escaped as backslash-underscore so that toTeamName can tell the two apart.
 */
package pl.com.tt.apdc.vacationmanager.team.service;

import com.atlassian.jira.issue.label.Label;

import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;

@Named
public class TeamLabelConverter {

    private static final String WHITE_CHARACTER = "\\s";
    private static final String UNDERSCORE_NOT_PRECEDED_BY_BACKSLASH = "(?<!\\\\)_";
    private static final String UNDERSCORE_PRECEDED_BY_BACKSLASH = "\\\\_";

    public String toLabelText(TeamModel team) {
        return toLabelText(team.getName());
    }

    public String toLabelText(String teamName) {
        // Escaping must come first, or the underscores made from whitespace would be escaped too;
        // for example "Dev Team_A" becomes "Dev_Team\_A". Any whitespace character, a tab
        // included, comes back as a plain space.
        return teamName.replaceAll("_", "\\\\_").replaceAll(WHITE_CHARACTER, "_");
    }

    public String toTeamName(Label label) {
        return toTeamName(label.getLabel());
    }

    public String toTeamName(String labelText) {
        // Tracing "Dev_Team\_A": the bare underscore becomes a space, then "\_" becomes "_",
        // giving "Dev Team_A".
        return labelText.replaceAll(UNDERSCORE_NOT_PRECEDED_BY_BACKSLASH, " ").replaceAll(UNDERSCORE_PRECEDED_BY_BACKSLASH, "_");
    }
}
