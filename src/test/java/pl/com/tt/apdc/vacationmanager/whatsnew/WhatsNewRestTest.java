/*
 * Starts a bare in-process host, with none of the shared test setup, and checks that WhatsNewRest
 * builds its answer from i18n keys. The key for the list of versions and the keys for each
 * version's texts are all formed from one prefix.
 */
package pl.com.tt.apdc.vacationmanager.whatsnew;

import com.atlassian.jira.util.I18nHelper;

import java.util.Arrays;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.whatsnew.model.bean.VersionInfoBean;
import pl.com.tt.apdc.vacationmanager.whatsnew.model.bean.WhatsNewBean;
import pl.com.tt.apdc.vacationmanager.whatsnew.rest.WhatsNewRest;

import static org.junit.jupiter.api.Assertions.assertEquals;

class WhatsNewRestTest {

    /**
     * "versions" under this prefix holds a semicolon-separated list, and each listed version has
     * keys of its own for header, title[n] and description[n].
     */
    private static final String PREFIX = "vacationmanager.whats.new.";

    private static JiraHost host;

    @BeforeAll
    static void start() {
        host = JiraHost.startInProcess();
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void answersTheVersionsTheI18nHolds() {
        I18nHelper i18n = host.getComponent(I18nHelper.class);

        Response response = host.create(WhatsNewRest.class).getWhatsNew();

        assertEquals(200, response.getStatus());
        WhatsNewBean whatsNew = (WhatsNewBean) response.getEntity();
        // The raw list is split on ';' and each part is trimmed, so "1.2; 1.1" must come back as
        // [1.2, 1.1] in that order.
        assertEquals(Arrays.stream(i18n.getText(PREFIX + "versions").split(";")).map(String::trim)
                .collect(Collectors.toList()), whatsNew.getVersions());
        // Only the first version and its first content entry are compared with their i18n texts.
        VersionInfoBean first = whatsNew.getVersionsInfo().get(0);
        String version = whatsNew.getVersions().get(0);
        assertEquals(i18n.getText(PREFIX + version + ".header"), first.getHeader());
        assertEquals(i18n.getText(PREFIX + version + ".title[0]"), first.getContent().get(0).getTitle());
        assertEquals(i18n.getText(PREFIX + version + ".description[0]"), first.getContent().get(0).getDescription());
    }
}
