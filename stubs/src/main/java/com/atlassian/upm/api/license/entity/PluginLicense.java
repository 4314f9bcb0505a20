// Stand-in for UPM's PluginLicense: a plug-in's licence. PluginLicenseManager never has one, so nothing here
// implements it. Written from the plug-in's calls.
package com.atlassian.upm.api.license.entity;

public interface PluginLicense {

    boolean isEvaluation();

    boolean isValid();
}
