// Stand-in for Jira's I18nHelper: answers texts from the i18n properties whose base names the host hands in
// with setBundles(...), formats {0}.. arguments with MessageFormat and answers the key itself when it is
// missing. Written from the plug-in's calls.
package com.atlassian.jira.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class I18nHelper {

    private static final Logger log = LoggerFactory.getLogger(I18nHelper.class);

    private static volatile List<String> bundles = Collections.emptyList();
    private static volatile Map<String, String> texts;

    public I18nHelper() {
    }

    /**
     * Host hook: the base names of the i18n resources (e.g. "i18n/vacation-manager" or
     * "i18n.vacation-manager"), read from the class path as UTF-8 ".properties" files. A key in a
     * later bundle replaces the same key in an earlier one.
     */
    public static void setBundles(List<String> baseNames) {
        bundles = new ArrayList<>(baseNames);
        texts = null;
    }

    public String getText(String key) {
        String pattern = texts().get(key);
        if (pattern == null) {
            return key;
        }
        return format(pattern, new Object[0]);
    }

    public String getText(String key, Object... parameters) {
        String pattern = texts().get(key);
        if (pattern == null) {
            return key;
        }
        return format(pattern, parameters == null ? new Object[] {null} : parameters);
    }

    /**
     * The text exactly as the resource holds it, with no argument formatting; the key when missing.
     */
    public String getUnescapedText(String key) {
        String text = texts().get(key);
        return text == null ? key : text;
    }

    public boolean isKeyDefined(String key) {
        return texts().containsKey(key);
    }

    private static String format(String pattern, Object[] parameters) {
        return new MessageFormat(pattern, Locale.ENGLISH).format(parameters);
    }

    private static Map<String, String> texts() {
        Map<String, String> loaded = texts;
        if (loaded == null) {
            loaded = load(bundles);
            texts = loaded;
        }
        return loaded;
    }

    private static Map<String, String> load(List<String> baseNames) {
        Map<String, String> result = new HashMap<>();
        ClassLoader classLoader = I18nHelper.class.getClassLoader();
        for (String baseName : baseNames) {
            String path = (baseName.contains("/") ? baseName : baseName.replace('.', '/')) + ".properties";
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            try (InputStream in = classLoader.getResourceAsStream(path)) {
                if (in == null) {
                    log.warn("No i18n resource {} on the class path", path);
                    continue;
                }
                Properties properties = new Properties();
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    properties.load(reader);
                }
                for (String name : properties.stringPropertyNames()) {
                    result.put(name, properties.getProperty(name));
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read i18n resource " + path, e);
            }
        }
        return result;
    }
}
