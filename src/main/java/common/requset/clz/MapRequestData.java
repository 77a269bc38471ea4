package common.requset.clz;

import java.util.HashMap;

/**
 * Parameters of a JSON request, serialized later by Gson as they are (a JsonElement is embedded as
 * is).
 */
public class MapRequestData {

    private final HashMap<String, Object> data = new HashMap<String, Object>();

    public void add(String key, Object value) {
        data.put(key, value);
    }

    public void remove(String key) {
        data.remove(key);
    }

    /**
     * The live backing map (raw, so callers may cast it to the map type they expect).
     */
    @SuppressWarnings("rawtypes")
    public HashMap getData() {
        return data;
    }
}
