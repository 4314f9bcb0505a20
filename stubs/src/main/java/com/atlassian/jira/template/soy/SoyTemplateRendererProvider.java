// Stand-in for Jira's SoyTemplateRendererProvider: a component the plug-in only passes on to the user picker
// field type; no Soy template is rendered here. Written from the plug-in's calls.
package com.atlassian.jira.template.soy;

import javax.inject.Named;

@Named
public class SoyTemplateRendererProvider {

    public SoyTemplateRendererProvider() {
    }
}
