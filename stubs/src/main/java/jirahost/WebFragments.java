// The host's web fragments: the plug-in's <web-item> and <web-panel> modules with their conditions (nested
// <conditions type="AND|OR">, invert, params) and context providers, as Jira shows them for a user and request.
package jirahost;

import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.contextproviders.AbstractJiraContextProvider;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * Reads the plug-in's web-item and web-panel modules once, sorts each list by ascending weight (0
 * when the attribute is absent), and builds each module's condition tree and context provider once
 * through the module factory, reusing them for every request. Nested AND/OR groups stop at the
 * first deciding result, and an invert attribute negates a single condition or a whole group. Web
 * items that pass are grouped by section in weight order, with the label looked up by key and the
 * context path put before the link. Each passing panel's view gets the page context, overlaid by
 * the context params and then by its provider's map, so later values win.
 */
final class WebFragments {

    private interface Condition {
        boolean shouldDisplay(ApplicationUser user, JiraHelper helper);
    }

    /** A web item as the views see it in {@code $webItems}: {@code $item.key}, {@code $item.label}, {@code $item.url}. */
    public static final class WebItem {
        private final String key;
        private final String label;
        private final String url;

        WebItem(String key, String label, String url) {
            this.key = key;
            this.label = label;
            this.url = url;
        }

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public String getUrl() {
            return url;
        }
    }

    private static final class Fragment {
        private final Element module;
        private final String place;
        private final int weight;
        private final Condition condition;
        private final AbstractJiraContextProvider contextProvider;

        private Fragment(Element module, String place, Condition condition, AbstractJiraContextProvider contextProvider) {
            this.module = module;
            this.place = place;
            this.weight = module.hasAttribute("weight") ? Integer.parseInt(module.getAttribute("weight")) : 0;
            this.condition = condition;
            this.contextProvider = contextProvider;
        }
    }

    private final Function<String, Object> moduleFactory;
    private final I18nHelper i18n;
    private final Views views;
    private final List<Fragment> items = new ArrayList<>();
    private final List<Fragment> panels = new ArrayList<>();

    /** The module factory creates an instance of the named class. */
    WebFragments(PluginDescriptor descriptor, Function<String, Object> moduleFactory, I18nHelper i18n, Views views) {
        this.moduleFactory = moduleFactory;
        this.i18n = i18n;
        this.views = views;
        for (Element item : descriptor.modules("web-item")) {
            items.add(new Fragment(item, item.getAttribute("section"), allOf(item), null));
        }
        for (Element panel : descriptor.modules("web-panel")) {
            String provider = PluginDescriptor.childAttribute(panel, "context-provider", "class");
            panels.add(new Fragment(panel, panel.getAttribute("location"), allOf(panel),
                    provider == null ? null : (AbstractJiraContextProvider) moduleFactory.apply(provider)));
        }
        Comparator<Fragment> byWeight = Comparator.comparingInt(fragment -> fragment.weight);
        items.sort(byWeight);
        panels.sort(byWeight);
    }

    /** The web items whose conditions pass, by section ("location/key" or a Jira location), by weight. */
    Map<String, List<WebItem>> webItems(ApplicationUser user, HttpServletRequest request) {
        JiraHelper helper = new JiraHelper(request, null);
        Map<String, List<WebItem>> bySection = new LinkedHashMap<>();
        for (Fragment item : items) {
            if (item.condition.shouldDisplay(user, helper)) {
                String labelKey = PluginDescriptor.childAttribute(item.module, "label", "key");
                String link = PluginDescriptor.text(item.module, "link");
                bySection.computeIfAbsent(item.place, section -> new ArrayList<>()).add(new WebItem(
                        item.module.getAttribute("key"), labelKey == null ? null : i18n.getText(labelKey),
                        link == null ? null : request.getContextPath() + link));
            }
        }
        return bySection;
    }

    /** The locations of the web panels, in order of first appearance by weight. */
    List<String> panelLocations() {
        List<String> locations = new ArrayList<>();
        for (Fragment panel : panels) {
            if (!locations.contains(panel.place)) {
                locations.add(panel.place);
            }
        }
        return locations;
    }

    /**
     * Renders the web panels of the location whose conditions pass: each view gets the page's context, the
     * context params and what the panel's context provider gives.
     */
    List<String> renderPanels(String location, ApplicationUser user, HttpServletRequest request,
                              Map<String, Object> contextParams, Map<String, Object> pageContext) {
        JiraHelper helper = new JiraHelper(request, contextParams);
        List<String> rendered = new ArrayList<>();
        for (Fragment panel : panels) {
            if (!panel.place.equals(location) || !panel.condition.shouldDisplay(user, helper)) {
                continue;
            }
            Map<String, Object> context = new HashMap<>(pageContext);
            context.putAll(contextParams);
            if (panel.contextProvider != null) {
                @SuppressWarnings("unchecked")
                Map<String, Object> provided = panel.contextProvider.getContextMap(user, helper);
                context.putAll(provided);
            }
            rendered.add(views.render(PluginDescriptor.templates(panel.module).get("view"), context));
        }
        return rendered;
    }

    /** The module's own conditions, all of which must pass. */
    private Condition allOf(Element module) {
        return combine(module, false);
    }

    private Condition combine(Element parent, boolean or) {
        List<Condition> conditions = new ArrayList<>();
        for (Element child : PluginDescriptor.children(parent, null)) {
            if ("condition".equals(child.getNodeName())) {
                conditions.add(inverted(child, single(child)));
            } else if ("conditions".equals(child.getNodeName())) {
                conditions.add(inverted(child, combine(child, "OR".equalsIgnoreCase(child.getAttribute("type")))));
            }
        }
        return (user, helper) -> {
            for (Condition condition : conditions) {
                if (condition.shouldDisplay(user, helper) == or) {
                    return or;
                }
            }
            return conditions.isEmpty() || !or;
        };
    }

    private Condition single(Element element) {
        AbstractWebCondition condition = (AbstractWebCondition) moduleFactory.apply(element.getAttribute("class"));
        condition.init(PluginDescriptor.params(element));
        return condition::shouldDisplay;
    }

    private static Condition inverted(Element element, Condition condition) {
        return Boolean.parseBoolean(element.getAttribute("invert"))
                ? (user, helper) -> !condition.shouldDisplay(user, helper) : condition;
    }
}
