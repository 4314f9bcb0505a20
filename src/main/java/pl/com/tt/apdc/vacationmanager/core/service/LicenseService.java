/*
 * Decides whether the plugin's license, taken from the license manager, is acceptable. Evaluation
 * licenses must also report themselves valid.
 */
package pl.com.tt.apdc.vacationmanager.core.service;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class LicenseService {

    private final PluginLicenseManager licenseManager;

    @Inject
    public LicenseService(@ComponentImport PluginLicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    public boolean isLicenseValid() {
        Option<PluginLicense> licenseOption = licenseManager.getLicense();
        // With no license installed the option is empty and the result is false.
        if (licenseOption.isDefined()) {
            PluginLicense pluginLicense = licenseOption.get();
            // Only evaluation licenses are checked with isValid; any other defined license returns
            // true without that check.
            if (pluginLicense.isEvaluation()) {
                return pluginLicense.isValid();
            }
            return true;
        }
        return false;
    }

}
