package pl.com.tt.apdc.vacationmanager.initialsetup.file;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import pl.com.tt.apdc.vacationmanager.initialsetup.model.StatusInfo;

/**
 * Reads the statuses JSON file, a class path resource of this plugin holding one object whose keys
 * are the workflow's step names, e.g.
 * {"Open": {"name": "Open", "description": "...", "statusCategoryId": 2}}.
 * The path is resolved against the class path root when it starts with "/".
 */
public class JsonStatusFileReader {

    private static final Type STATUSES_INFO_TYPE = new TypeToken<LinkedHashMap<String, StatusInfo>>() {
    }.getType();

    private final String path;
    private final Gson gson = new Gson();

    public JsonStatusFileReader(String path) {
        this.path = path;
    }

    /**
     * Reads the file on every call. A missing or unreadable file throws IllegalStateException; an
     * empty file gives an empty map.
     */
    public Map<String, StatusInfo> getStatusesInfoAsMap() {
        try (InputStream is = JsonStatusFileReader.class.getResourceAsStream(path)) {
            if (is == null) {
                throw new IllegalStateException("Status info file " + path + " not found");
            }
            try (Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                Map<String, StatusInfo> statuses = gson.fromJson(reader, STATUSES_INFO_TYPE);
                return statuses == null ? new LinkedHashMap<>() : statuses;
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read status info file " + path, e);
        }
    }
}
