// Stand-in for UPM's PluginLicenseManager: this host holds no licence for the plug-in, so getLicense() always
// answers "no licence". Written from the plug-in's calls.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import javax.inject.Named;

@Named
public class PluginLicenseManager {

    public PluginLicenseManager() {
    }

    public Option<PluginLicense> getLicense() {
        return Option.none();
    }
}
