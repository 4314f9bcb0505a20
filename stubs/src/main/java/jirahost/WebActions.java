// The host's webwork1 module: the plug-in's actions by alias with their result views, created and prepared as
// webwork 1.4 does (ActionContext with request, response and parameters; parameters bound by webwork's BeanUtil;
// the "!command"; multipart requests wrapped in webwork's MultiPartRequestWrapper, parsed by cos).
package jirahost;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

import webwork.action.Action;
import webwork.action.ActionContext;
import webwork.action.CommandDriven;
import webwork.config.Configuration;
import webwork.config.PropertiesConfiguration;
import webwork.multipart.MultiPartRequest;
import webwork.multipart.MultiPartRequestWrapper;
import webwork.util.BeanUtil;

final class WebActions {

    static {
        // Webwork's own defaults, but with the multipart parser that is on the class path (cos, not pell).
        Configuration.setConfiguration(new PropertiesConfiguration("webwork/default"));
        Configuration.set("webwork.multipart.parser", "cos");
    }

    private final Map<String, String> classByAlias = new HashMap<>();
    private final Map<String, Map<String, String>> viewsByAlias = new HashMap<>();
    private final Function<String, Object> moduleFactory;

    /** The module factory creates an instance of the named class. */
    WebActions(PluginDescriptor descriptor, Function<String, Object> moduleFactory) {
        this.moduleFactory = moduleFactory;
        for (Element module : descriptor.modules("webwork1")) {
            for (Element actions : PluginDescriptor.children(module, "actions")) {
                for (Element action : PluginDescriptor.children(actions, "action")) {
                    String alias = action.getAttribute("alias");
                    classByAlias.put(alias, action.getAttribute("name"));
                    Map<String, String> views = new HashMap<>();
                    for (Element view : PluginDescriptor.children(action, "view")) {
                        views.put(view.getAttribute("name"), view.getTextContent().trim());
                    }
                    viewsByAlias.put(alias, views);
                }
            }
        }
    }

    boolean exists(String alias) {
        return classByAlias.containsKey(alias);
    }

    /**
     * Sets a new ActionContext for the thread (request, response, parameters), creates the action through the
     * plug-in's factory, binds the request parameters to its setters and gives it the command (null for none).
     */
    Action create(String alias, String command, HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        String className = classByAlias.get(alias);
        if (className == null) {
            throw new IllegalArgumentException("No action with the alias " + alias);
        }
        HttpServletRequest actionRequest = request;
        if (MultiPartRequest.isMultiPart(request)) {
            actionRequest = new MultiPartRequestWrapper(request, System.getProperty("java.io.tmpdir"),
                    Integer.valueOf(Configuration.getString("webwork.multipart.maxSize")));
        }
        ActionContext.setContext(new ActionContext());
        ActionContext.setRequest(actionRequest);
        ActionContext.setResponse(response);
        ActionContext.setParameters(actionRequest.getParameterMap());
        Action action = (Action) moduleFactory.apply(className);
        BeanUtil.setProperties(actionRequest.getParameterMap(), action);
        if (command != null) {
            ((CommandDriven) action).setCommand(command);
        }
        return action;
    }

    /** The view template of the action's result, or null when the descriptor names none. */
    String view(String alias, String result) {
        Map<String, String> views = viewsByAlias.get(alias);
        return views == null ? null : views.get(result);
    }
}
