// The host's velocity: renders the plug-in's templates from the class path (Velocity 1.7), as Jira renders
// action views, custom field views and web panels.
package jirahost;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogChute;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

final class Views {

    private final VelocityEngine engine = new VelocityEngine();

    Views() {
        engine.setProperty(RuntimeConstants.RESOURCE_LOADER, "class");
        engine.setProperty("class.resource.loader.class", ClasspathResourceLoader.class.getName());
        engine.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
        engine.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, NullLogChute.class.getName());
        engine.init();
    }

    /** Renders the template at this class path location (e.g. "/templates/common/invalid-license.vm"). */
    String render(String location, Map<String, ?> context) {
        StringWriter out = new StringWriter();
        engine.getTemplate(location, "UTF-8").merge(new VelocityContext(new HashMap<String, Object>(context)), out);
        return out.toString();
    }
}
