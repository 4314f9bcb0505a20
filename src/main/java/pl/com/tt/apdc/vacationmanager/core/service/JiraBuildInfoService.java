/*
 * Reads the running Jira's version numbers and reports whether the major version is 8 or higher.
 */
package pl.com.tt.apdc.vacationmanager.core.service;

import com.atlassian.jira.util.BuildUtilsInfo;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class JiraBuildInfoService {

    private static final int MAJOR_VERSION_INDEX = 0;
    private final BuildUtilsInfo buildUtilsInfo;

    @Inject
    public JiraBuildInfoService(@ComponentImport BuildUtilsInfo buildUtilsInfo) {
        this.buildUtilsInfo = buildUtilsInfo;
    }

    private int getMajorVersion() {
        // Element 0 of the version-number array is the major part; for example, for 8.5.1 the
        // array [8, 5, 1] gives 8.
        return buildUtilsInfo.getVersionNumbers()[MAJOR_VERSION_INDEX];
    }

    public boolean isJira8OrNewerVersion() {
        // Major 7 gives false and major 8 or more gives true.
        return getMajorVersion() > 7;
    }
}
