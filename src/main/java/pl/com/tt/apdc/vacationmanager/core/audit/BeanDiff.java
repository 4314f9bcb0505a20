package pl.com.tt.apdc.vacationmanager.core.audit;

import com.atlassian.jira.auditing.ChangedValue;
import com.atlassian.jira.auditing.ChangedValueImpl;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Turns a bean into audit values, one per readable bean property (getter), named after the
 * property. The "class" property and the names given by a subclass are left out. Values are
 * written with String.valueOf; a property whose value is null is absent from new and deleted values.
 */
public class BeanDiff {

    private static final List<String> IGNORED_FIELDS = Collections.singletonList("class");

    private final Set<String> ignoredFields = new HashSet<>(IGNORED_FIELDS);

    public BeanDiff() {
    }

    public BeanDiff(List<String> additionalIgnoredFields) {
        ignoredFields.addAll(additionalIgnoredFields);
    }

    /**
     * Every non-null property of a created bean, as a change from nothing to its value.
     */
    public List<ChangedValue> getNewValues(Object bean) {
        List<ChangedValue> values = new ArrayList<>();
        getProperties(bean).forEach((name, value) -> {
            if (value != null) {
                values.add(new ChangedValueImpl(name, null, String.valueOf(value)));
            }
        });
        return values;
    }

    /**
     * The properties whose values differ between the two beans, as a change from the old value to
     * the new one. Both beans are expected to be of the same class.
     */
    public List<ChangedValue> getChangedValues(Object oldBean, Object newBean) {
        Map<String, Object> oldProperties = getProperties(oldBean);
        Map<String, Object> newProperties = getProperties(newBean);
        List<ChangedValue> values = new ArrayList<>();
        newProperties.forEach((name, newValue) -> {
            Object oldValue = oldProperties.get(name);
            if (!Objects.equals(oldValue, newValue)) {
                values.add(new ChangedValueImpl(name, toText(oldValue), toText(newValue)));
            }
        });
        return values;
    }

    /**
     * Every non-null property of a deleted bean, as a change from its value to nothing.
     */
    public List<ChangedValue> getDeletedValues(Object bean) {
        List<ChangedValue> values = new ArrayList<>();
        getProperties(bean).forEach((name, value) -> {
            if (value != null) {
                values.add(new ChangedValueImpl(name, String.valueOf(value), null));
            }
        });
        return values;
    }

    private Map<String, Object> getProperties(Object bean) {
        Map<String, Object> properties = new LinkedHashMap<>();
        if (bean == null) {
            return properties;
        }
        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
            for (PropertyDescriptor descriptor : beanInfo.getPropertyDescriptors()) {
                if (descriptor.getReadMethod() == null || ignoredFields.contains(descriptor.getName())) {
                    continue;
                }
                properties.put(descriptor.getName(), descriptor.getReadMethod().invoke(bean));
            }
        } catch (IntrospectionException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Cannot read properties of " + bean.getClass().getName(), e);
        }
        return properties;
    }

    private String toText(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
