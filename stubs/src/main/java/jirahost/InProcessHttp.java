// The servlet request and response the host hands to actions and views in-process (no HTTP): a GET of a path
// under the root context with the given parameters; the response keeps its status and headers, so a redirect
// is read back with getHeader("Location").
package jirahost;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

final class InProcessHttp {

    private InProcessHttp() {
    }

    static HttpServletRequest request(String uri, Map<String, String> parameters) {
        Map<String, String[]> values = new LinkedHashMap<>();
        parameters.forEach((name, value) -> values.put(name, new String[] {value}));
        Map<String, Object> attributes = new HashMap<>();
        return proxy(HttpServletRequest.class, (name, args) -> {
            switch (name) {
                case "getContextPath":
                    return "";
                case "getRequestURI":
                    return uri;
                case "getRequestURL":
                    return new StringBuffer(uri);
                case "getMethod":
                    return "GET";
                case "getLocale":
                    return Locale.ENGLISH;
                case "getParameterMap":
                    return values;
                case "getParameterNames":
                    return Collections.enumeration(values.keySet());
                case "getParameterValues":
                    return values.get(args[0]);
                case "getParameter":
                    return values.containsKey(args[0]) ? values.get(args[0])[0] : null;
                case "getHeaders":
                case "getHeaderNames":
                    return Collections.emptyEnumeration();
                case "getAttributeNames":
                    return Collections.enumeration(attributes.keySet());
                case "getAttribute":
                    return attributes.get(args[0]);
                case "setAttribute":
                    return attributes.put((String) args[0], args[1]);
                case "removeAttribute":
                    return attributes.remove(args[0]);
                default:
                    return null;
            }
        });
    }

    static HttpServletResponse response() {
        Map<String, String> headers = new HashMap<>();
        int[] status = {HttpServletResponse.SC_OK};
        PrintWriter writer = new PrintWriter(new StringWriter());
        return proxy(HttpServletResponse.class, (name, args) -> {
            switch (name) {
                case "sendRedirect":
                    status[0] = HttpServletResponse.SC_FOUND;
                    return headers.put("Location", (String) args[0]);
                case "setHeader":
                case "addHeader":
                    return headers.put((String) args[0], (String) args[1]);
                case "getHeader":
                    return headers.get(args[0]);
                case "containsHeader":
                    return headers.containsKey(args[0]);
                case "setStatus":
                case "sendError":
                    status[0] = (Integer) args[0];
                    return null;
                case "getStatus":
                    return status[0];
                case "getWriter":
                    return writer;
                case "isCommitted":
                    return false;
                default:
                    return null;
            }
        });
    }

    private interface Answer {
        Object answer(String methodName, Object[] args) throws Exception;
    }

    /** A proxy of the interface; a primitive method the answer leaves at null returns false or 0. */
    private static <T> T proxy(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return "toString".equals(method.getName()) ? "in-process " + type.getSimpleName()
                        : "equals".equals(method.getName()) ? proxy == args[0] : System.identityHashCode(proxy);
            }
            Object result = answer.answer(method.getName(), args);
            Class<?> returned = method.getReturnType();
            if (returned == void.class) {
                return null;
            }
            return result == null && returned.isPrimitive() ? Array.get(Array.newInstance(returned, 1), 0) : result;
        }));
    }
}
