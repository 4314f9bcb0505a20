// The host's reading of the plug-in's atlassian-plugin.xml (plain DOM): the plug-in key, its modules by element
// name, and small helpers for their child elements, params and velocity resources.
package jirahost;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class PluginDescriptor {

    static final String RESOURCE = "atlassian-plugin.xml";

    private final Element root;

    private PluginDescriptor(Element root) {
        this.root = root;
    }

    static PluginDescriptor read() {
        try (InputStream in = PluginDescriptor.class.getClassLoader().getResourceAsStream(RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException("No " + RESOURCE + " on the class path");
            }
            return new PluginDescriptor(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getDocumentElement());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + RESOURCE, e);
        }
    }

    String key() {
        return root.getAttribute("key");
    }

    /** The top-level modules with this element name, in document order. */
    List<Element> modules(String name) {
        return children(root, name);
    }

    static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (name == null || name.equals(node.getNodeName()))) {
                result.add((Element) node);
            }
        }
        return result;
    }

    /** The trimmed text of each child element with this name. */
    static List<String> texts(Element parent, String name) {
        List<String> result = new ArrayList<>();
        for (Element child : children(parent, name)) {
            result.add(child.getTextContent().trim());
        }
        return result;
    }

    /** The text of the first child element with this name, or null. */
    static String text(Element parent, String name) {
        List<String> texts = texts(parent, name);
        return texts.isEmpty() ? null : texts.get(0);
    }

    /** The attribute of the first child element with this name, or null. */
    static String childAttribute(Element parent, String name, String attribute) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0).getAttribute(attribute);
    }

    /** The {@code <param name value>} children. */
    static Map<String, String> params(Element parent) {
        Map<String, String> params = new LinkedHashMap<>();
        for (Element param : children(parent, "param")) {
            params.put(param.getAttribute("name"), param.getAttribute("value"));
        }
        return params;
    }

    /** The velocity resources of a module: resource name to template location. */
    static Map<String, String> templates(Element module) {
        Map<String, String> templates = new LinkedHashMap<>();
        for (Element resource : children(module, "resource")) {
            if ("velocity".equals(resource.getAttribute("type"))) {
                templates.put(resource.getAttribute("name"), resource.getAttribute("location"));
            }
        }
        return templates;
    }
}
