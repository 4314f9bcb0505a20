// The host's HTTP side (Jetty 9.4 on 127.0.0.1): basic authentication against the host database (anonymous without
// the header, 401 on bad credentials); /rest/<path>/<version>/... through Jersey 1 with the REST module's
// packages, whose classes the plug-in's Spring factory creates; /secure/<alias>[!command].jspa through the
// webwork1 module; /browse/<KEY> as the issue page.
package jirahost;

import com.sun.jersey.api.core.PackagesResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ioc.IoCComponentProvider;
import com.sun.jersey.core.spi.component.ioc.IoCComponentProviderFactory;
import com.sun.jersey.core.spi.component.ioc.IoCInstantiatedComponentProvider;
import com.sun.jersey.spi.container.WebApplication;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import webwork.action.Action;

/**
 * Puts all three servlets behind one Basic-authentication wrapper, which sets the host's logged-in
 * user for the request and clears it in a finally block, even when handling throws. Jersey
 * resources whose class name starts with one of the REST packages plus a dot are created by
 * host.create, and any other class gets null, which leaves it to Jersey. An action path is split
 * at its first "!" into alias and command, and a NONE result writes no page. An action's exception
 * is rethrown as an IllegalStateException, and /browse answers 404 when the host returns no page
 * for the key.
 */
final class WebServer {

    private final JiraHost host;
    private final Server server;

    WebServer(JiraHost host, int port, String restPath, List<String> restPackages) {
        this.host = host;
        server = new Server(new InetSocketAddress("127.0.0.1", port));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        context.setContextPath("/");
        context.addServlet(new ServletHolder(jersey(restPackages)), restPath + "/*");
        context.addServlet(new ServletHolder(new ActionServlet()), "/secure/*");
        context.addServlet(new ServletHolder(new BrowseServlet()), "/browse/*");
        HandlerWrapper authentication = new BasicAuthentication();
        authentication.setHandler(context);
        server.setHandler(authentication);
    }

    void start() throws Exception {
        server.start();
    }

    void join() throws InterruptedException {
        server.join();
    }

    void stop() throws Exception {
        server.stop();
    }

    /** Jersey 1 with the REST module's packages and Jackson (JAXB annotations too) for JSON, as Jira has it. */
    private ServletContainer jersey(List<String> packages) {
        ResourceConfig config = new PackagesResourceConfig(packages.toArray(new String[0]));
        config.getSingletons().add(new JacksonJaxbJsonProvider());
        IoCComponentProviderFactory pluginClasses = new IoCComponentProviderFactory() {
            @Override
            public IoCComponentProvider getComponentProvider(Class<?> type) {
                return getComponentProvider(null, type);
            }

            @Override
            public IoCComponentProvider getComponentProvider(ComponentContext componentContext, Class<?> type) {
                if (packages.stream().noneMatch(name -> type.getName().startsWith(name + "."))) {
                    return null;
                }
                return new IoCInstantiatedComponentProvider() {
                    @Override
                    public Object getInstance() {
                        return host.create(type);
                    }

                    @Override
                    public Object getInjectableInstance(Object instance) {
                        return instance;
                    }
                };
            }
        };
        return new ServletContainer(config) {
            @Override
            protected void initiate(ResourceConfig resourceConfig, WebApplication application) {
                application.initiate(resourceConfig, pluginClasses);
            }
        };
    }

    /** Sets the user of the Authorization header (or none) as the logged-in user while the request runs. */
    private final class BasicAuthentication extends HandlerWrapper {
        @Override
        public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
                throws IOException, ServletException {
            String header = request.getHeader("Authorization");
            String userName = null;
            if (header != null) {
                String[] credentials = header.startsWith("Basic ")
                        ? new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8)
                                .split(":", 2)
                        : new String[0];
                if (credentials.length != 2 || !host.authenticate(credentials[0], credentials[1])) {
                    baseRequest.setHandled(true);
                    response.setHeader("WWW-Authenticate", "Basic realm=\"jirahost\"");
                    response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                    return;
                }
                userName = credentials[0];
            }
            host.loginAs(userName);
            try {
                super.handle(target, baseRequest, request, response);
            } finally {
                host.loginAs(null);
            }
        }
    }

    /** /secure/&lt;alias&gt;.jspa and /secure/&lt;alias&gt;!&lt;command&gt;.jspa: runs the action, renders its result's view. */
    private final class ActionServlet extends HttpServlet {
        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            String name = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
            String alias = name.endsWith(".jspa") ? name.substring(0, name.length() - ".jspa".length()) : "";
            String command = alias.contains("!") ? alias.substring(alias.indexOf('!') + 1) : null;
            alias = command == null ? alias : alias.substring(0, alias.indexOf('!'));
            if (!host.actionExists(alias)) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "No action " + name);
                return;
            }
            String page;
            try {
                Action action = host.createAction(alias, command, request, response);
                String result = action.execute();
                page = Action.NONE.equals(result) ? null : host.render(alias, action, result, request);
            } catch (Exception e) {
                throw new IllegalStateException("Action " + name + " failed", e);
            }
            if (page != null) {
                write(response, page);
            }
        }
    }

    private final class BrowseServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            String key = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
            String page = host.browse(key, request);
            if (page == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "No issue " + key);
            } else {
                write(response, page);
            }
        }
    }

    private static void write(HttpServletResponse response, String page) throws IOException {
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().write(page);
    }
}
