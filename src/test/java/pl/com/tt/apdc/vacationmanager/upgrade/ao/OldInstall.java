package pl.com.tt.apdc.vacationmanager.upgrade.ao;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.UUID;

import jirahost.JiraHost;

import org.h2.tools.RunScript;

/**
 * Test support: the in-process host started on a new in-memory database holding an install of model version 1
 * (old-install-v1.sql: the old tables with a few rows and a done configuration, job time 6).
 */
public final class OldInstall {

    private OldInstall() {
    }

    public static JiraHost start() throws Exception {
        String url = "jdbc:h2:mem:old-install-" + UUID.randomUUID();
        try (Connection connection = DriverManager.getConnection(url + ";DB_CLOSE_DELAY=-1", "sa", "");
             InputStreamReader script = new InputStreamReader(
                     OldInstall.class.getResourceAsStream("old-install-v1.sql"), StandardCharsets.UTF_8)) {
            RunScript.execute(connection, script);
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot load the old install", e);
        }
        return JiraHost.startInProcess(url);
    }
}
