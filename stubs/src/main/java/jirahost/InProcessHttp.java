// The servlet request and response the host hands to actions and views in-process (no HTTP): a GET of a path
// under the root context with the given parameters, or a multipart POST of parameters and files as a form with
// enctype multipart/form-data sends it; the response keeps its status and headers, so a redirect is read back
// with getHeader("Location").
package jirahost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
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
                    // Holds only the path, unlike the Servlet API, whose getRequestURL also gives
                    // the scheme, server name and port.
                    return new StringBuffer(uri);
                case "getMethod":
                    return "GET";
                // Always English, where a real request takes its locale from Accept-Language or
                // else the server's default.
                case "getLocale":
                    return Locale.ENGLISH;
                case "getParameterMap":
                    // The caller can change this map, unlike the Servlet API's parameter map,
                    // which is immutable.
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

    /** A POST of the path whose body holds the parameters (each value a part) and the files, as multipart/form-data. */
    static HttpServletRequest multipartRequest(String uri, Map<String, List<String>> parameters,
            Map<String, File> files) throws IOException {
        String boundary = "----jirahost" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, List<String>> parameter : parameters.entrySet()) {
            for (String value : parameter.getValue()) {
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + parameter.getKey()
                        + "\"\r\n\r\n" + value + "\r\n");
            }
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                    + "\"; filename=\"" + file.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            body.write(Files.readAllBytes(file.getValue().toPath()));
            write(body, "\r\n");
        }
        write(body, "--" + boundary + "--\r\n");
        byte[] bytes = body.toByteArray();
        String contentType = "multipart/form-data; boundary=" + boundary;
        return new HttpServletRequestWrapper(request(uri, new HashMap<>())) {
            private final ByteArrayInputStream input = new ByteArrayInputStream(bytes);

            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public String getContentType() {
                return contentType;
            }

            @Override
            public String getHeader(String name) {
                return "Content-Type".equalsIgnoreCase(name) ? contentType : super.getHeader(name);
            }

            @Override
            public int getContentLength() {
                return bytes.length;
            }

            @Override
            public ServletInputStream getInputStream() {
                return new ServletInputStream() {
                    @Override
                    public int read() {
                        return input.read();
                    }

                    @Override
                    public boolean isFinished() {
                        return input.available() == 0;
                    }

                    @Override
                    public boolean isReady() {
                        return true;
                    }

                    @Override
                    public void setReadListener(ReadListener listener) {
                        // The Servlet API throws IllegalStateException here for a request that is
                        // not asynchronous, while this stub throws UnsupportedOperationException.
                        throw new UnsupportedOperationException("No asynchronous reading in-process");
                    }
                };
            }
        };
    }

    private static void write(ByteArrayOutputStream body, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        body.write(bytes, 0, bytes.length);
    }

    static HttpServletResponse response() {
        Map<String, String> headers = new HashMap<>();
        int[] status = {HttpServletResponse.SC_OK};
        // Text written to this writer goes to a StringWriter that nothing reads back.
        PrintWriter writer = new PrintWriter(new StringWriter());
        return proxy(HttpServletResponse.class, (name, args) -> {
            switch (name) {
                // The location is kept as given and isCommitted stays false, while a real
                // container makes a relative location absolute and commits the response.
                case "sendRedirect":
                    status[0] = HttpServletResponse.SC_FOUND;
                    return headers.put("Location", (String) args[0]);
                case "setHeader":
                // addHeader replaces an earlier value here instead of adding a second one as the
                // Servlet API does.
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
