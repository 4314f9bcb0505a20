// The host: does Jira's part for the plug-in. Opens the database, builds the parent Spring context of the stand-ins,
// loads the plug-in's own Spring context, creates the modules of atlassian-plugin.xml, enables and starts the
// plug-in as Jira does, and serves it over HTTP (main) or in-process for tests (startInProcess).
package jirahost;

import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.internal.ActiveObjectsOnH2;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.plugin.jql.function.AbstractJqlFunction;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFactory;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.sal.api.lifecycle.LifecycleAware;
import com.atlassian.scheduler.JobRunnerResponse;
import com.atlassian.scheduler.SchedulerService;
import com.atlassian.scheduler.config.JobId;
import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.java.ao.RawEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.w3c.dom.Element;

import webwork.action.Action;
import webwork.action.ActionContext;

public final class JiraHost {

    private static final Logger log = LoggerFactory.getLogger(JiraHost.class);

    /** System property of the HTTP port. */
    public static final String PORT_PROPERTY = "jirahost.port";
    public static final int DEFAULT_PORT = 2990;
    private static final String PLUGIN_CONTEXT = "META-INF/spring/plugin-context.xml";

    private final HostDatabase database;
    private final AnnotationConfigApplicationContext hostContext;
    private final ClassPathXmlApplicationContext pluginContext;
    private final PluginDescriptor descriptor;
    private final Views views = new Views();
    private final Map<String, String> customFieldViews = new HashMap<>();
    private final Map<String, Element> workflowModules = new HashMap<>();
    private final WebActions actions;
    private final WebFragments webFragments;
    private final IssuePage issuePage;
    private WebServer server;

    private JiraHost(String databaseUrl) {
        database = new HostDatabase(databaseUrl);
        hostContext = new AnnotationConfigApplicationContext();
        hostContext.getBeanFactory().registerSingleton("hostDatabase", database);
        hostContext.scan("com.atlassian", "org.ofbiz");
        hostContext.refresh();
        ComponentAccessor.initialise(type -> hostContext.getBean(type));

        descriptor = PluginDescriptor.read();
        List<String> bundles = new ArrayList<>();
        for (Element resource : descriptor.modules("resource")) {
            if ("i18n".equals(resource.getAttribute("type"))) {
                bundles.add(resource.getAttribute("location"));
            }
        }
        I18nHelper.setBundles(bundles);
        pluginContext = new ClassPathXmlApplicationContext(new String[] {PLUGIN_CONTEXT}, hostContext);

        registerModules();
        actions = new WebActions(descriptor, this::create);
        webFragments = new WebFragments(descriptor, this::create, hostContext.getBean(I18nHelper.class), views);
        issuePage = new IssuePage(hostContext.getBean(IssueManager.class), hostContext.getBean(CustomFieldManager.class),
                hostContext.getBean(FieldLayoutManager.class), customFieldViews, webFragments, views);

        hostContext.getBean(EventPublisher.class).publish(new PluginEnabledEvent(new Plugin(descriptor.key())));
        pluginContext.getBeansOfType(LifecycleAware.class).values().forEach(LifecycleAware::onStart);
    }

    /** Serves the plug-in on 127.0.0.1 (port: system property jirahost.port, default 2990) until stopped. */
    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        JiraHost host = new JiraHost(System.getProperty(HostDatabase.URL_PROPERTY, HostDatabase.DEFAULT_URL));
        host.hostContext.getBean(ApplicationProperties.class).setString(ApplicationProperties.BASE_URL,
                "http://127.0.0.1:" + port);
        Element rest = host.descriptor.modules("rest").get(0);
        String restPath = "/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version");
        host.server = new WebServer(host, port, restPath, PluginDescriptor.texts(rest, "package"));
        Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
        host.server.start();
        System.out.println("Serving the plug-in on http://127.0.0.1:" + port + " (REST at " + restPath + "); Ctrl-C stops it.");
        host.server.join();
    }

    /** The same start without HTTP, on a new in-memory database. */
    public static JiraHost startInProcess() {
        return new JiraHost("jdbc:h2:mem:jirahost-" + UUID.randomUUID());
    }

    /** The same start without HTTP, on the database at this JDBC URL (e.g. one holding an older install). */
    public static JiraHost startInProcess(String databaseUrl) {
        return new JiraHost(databaseUrl);
    }

    /** Stops the plug-in and the host: HTTP, the plug-in's context, the scheduler, the stand-ins, the database. */
    public void stop() {
        try {
            if (server != null) {
                server.stop();
            }
        } catch (Exception e) {
            log.warn("Cannot stop the HTTP server", e);
        }
        pluginContext.getBeansOfType(LifecycleAware.class).values().forEach(LifecycleAware::onStop);
        pluginContext.close();
        hostContext.getBean(SchedulerService.class).shutdown();
        hostContext.close();
        ComponentAccessor.initialise(null);
        database.close();
    }

    /** A bean of the plug-in's context, else a host component. */
    public <T> T getComponent(Class<T> type) {
        return pluginContext.getBean(type);
    }

    /** Makes the user with this name (null: nobody) the logged-in user of the calling thread; answers the user. */
    public ApplicationUser loginAs(String userName) {
        ApplicationUser user = userName == null ? null : hostContext.getBean(UserManager.class).getUserByName(userName);
        if (userName != null && user == null) {
            throw new IllegalArgumentException("No user " + userName);
        }
        hostContext.getBean(JiraAuthenticationContext.class).setLoggedInUser(user);
        return user;
    }

    /** Creates a module class (REST resource, action, condition, ...) through the plug-in's Spring factory. */
    public <T> T create(Class<T> type) {
        return pluginContext.getAutowireCapableBeanFactory().createBean(type);
    }

    /**
     * Creates the action of the alias ("Alias" or "Alias!command") as a GET of /secure/&lt;alias&gt;.jspa with these
     * parameters would: its ActionContext set for this thread, parameters bound, command given.
     */
    @SuppressWarnings("unchecked")
    public <T extends Action> T createAction(String aliasAndCommand, Map<String, String> parameters) throws IOException {
        int bang = aliasAndCommand.indexOf('!');
        return (T) createAction(bang < 0 ? aliasAndCommand : aliasAndCommand.substring(0, bang),
                bang < 0 ? null : aliasAndCommand.substring(bang + 1),
                InProcessHttp.request("/secure/" + aliasAndCommand + ".jspa", parameters), InProcessHttp.response());
    }

    /**
     * Creates the action of the alias as createAction does, for a multipart POST of /secure/&lt;alias&gt;.jspa (a form
     * with enctype multipart/form-data): the parameters (each with its values) and the files (by part name) are
     * sent as parts, which the webwork dispatch parses into webwork's MultiPartRequestWrapper.
     */
    @SuppressWarnings("unchecked")
    public <T extends Action> T createMultipartAction(String aliasAndCommand, Map<String, List<String>> parameters,
            Map<String, File> files) throws IOException {
        int bang = aliasAndCommand.indexOf('!');
        return (T) createAction(bang < 0 ? aliasAndCommand : aliasAndCommand.substring(0, bang),
                bang < 0 ? null : aliasAndCommand.substring(bang + 1),
                InProcessHttp.multipartRequest("/secure/" + aliasAndCommand + ".jspa", parameters, files),
                InProcessHttp.response());
    }

    /** Renders the view of the result of an action made by createAction. */
    public String render(String alias, Action action, String result) {
        return render(alias, action, result, ActionContext.getRequest());
    }

    /** The page /browse/KEY for the logged-in user, or null when there is no such issue. */
    public String browse(String issueKey) {
        return browse(issueKey, InProcessHttp.request("/browse/" + issueKey, new HashMap<>()));
    }

    /** Renders a resource ("view", "input-parameters", "edit-parameters") of a workflow function or validator. */
    public String renderWorkflowModule(String moduleKey, String resourceName, AbstractDescriptor workflowDescriptor) {
        Element module = workflowModules.get(moduleKey);
        WorkflowPluginFactory factory = (WorkflowPluginFactory) create(module.getAttribute("class"));
        Map<String, Object> context = pageContext(InProcessHttp.request("/", new HashMap<>()));
        context.putAll(factory.getVelocityParams(resourceName, workflowDescriptor));
        return views.render(PluginDescriptor.templates(module).get(resourceName), context);
    }

    /** Runs the scheduled job with this id now, on the calling thread. */
    public JobRunnerResponse runScheduledJob(String jobId) {
        return hostContext.getBean(SchedulerService.class).runJobNow(JobId.of(jobId));
    }

    boolean authenticate(String userName, String password) {
        return database.authenticate(userName, password);
    }

    boolean actionExists(String alias) {
        return actions.exists(alias);
    }

    Action createAction(String alias, String command, HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        return actions.create(alias, command, request, response);
    }

    String render(String alias, Action action, String result, HttpServletRequest request) {
        String template = actions.view(alias, result);
        if (template == null) {
            throw new IllegalStateException("No view for the result " + result + " of " + alias);
        }
        Map<String, Object> context = pageContext(request);
        context.put("action", action);
        return views.render(template, context);
    }

    String browse(String issueKey, HttpServletRequest request) {
        ApplicationUser user = hostContext.getBean(JiraAuthenticationContext.class).getLoggedInUser();
        return issuePage.render(issueKey, user, request, pageContext(request));
    }

    /** What every view gets: $i18n, $req, $baseurl and $webItems (by section, for the logged-in user). */
    private Map<String, Object> pageContext(HttpServletRequest request) {
        JiraAuthenticationContext authenticationContext = hostContext.getBean(JiraAuthenticationContext.class);
        Map<String, Object> context = new HashMap<>();
        context.put("i18n", authenticationContext.getI18nHelper());
        context.put("req", request);
        context.put("baseurl", request.getContextPath());
        context.put("webItems", webFragments.webItems(authenticationContext.getLoggedInUser(), request));
        return context;
    }

    private Object create(String className) {
        return create(load(className));
    }

    private static Class<?> load(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No class " + className, e);
        }
    }

    /** The modules the stand-ins take: Active Objects, custom field types, JQL functions, workflow classes. */
    @SuppressWarnings("unchecked")
    private void registerModules() {
        for (Element ao : descriptor.modules("ao")) {
            List<Class<? extends RawEntity<?>>> entities = new ArrayList<>();
            for (String entity : PluginDescriptor.texts(ao, "entity")) {
                entities.add((Class<? extends RawEntity<?>>) load(entity));
            }
            List<ActiveObjectsUpgradeTask> upgradeTasks = new ArrayList<>();
            for (String task : PluginDescriptor.texts(ao, "upgradeTask")) {
                upgradeTasks.add((ActiveObjectsUpgradeTask) create(task));
            }
            hostContext.getBean(ActiveObjectsOnH2.class).configure(entities, upgradeTasks);
        }
        for (Element type : descriptor.modules("customfield-type")) {
            String key = descriptor.key() + ":" + type.getAttribute("key");
            hostContext.getBean(CustomFieldManager.class).registerCustomFieldType(key,
                    (CustomFieldType<?, ?>) create(type.getAttribute("class")));
            String view = PluginDescriptor.templates(type).get("view");
            if (view != null) {
                customFieldViews.put(key, view);
            }
        }
        for (Element function : descriptor.modules("jql-function")) {
            hostContext.getBean(SearchService.class).registerFunction(PluginDescriptor.text(function, "fname"),
                    (AbstractJqlFunction) create(function.getAttribute("class")));
        }
        for (String name : new String[] {"workflow-function", "workflow-validator"}) {
            for (Element module : descriptor.modules(name)) {
                workflowModules.put(module.getAttribute("key"), module);
            }
        }
        hostContext.getBean(IssueService.class).setModuleFactory(this::create);
    }

}
