package host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The Dart codec's side of values: JSON in, as the codec would deliver it, and a printable form out. */
public final class Values {
    private Values() {
    }

    /** Whole numbers become Integer or Long, objects maps, arrays lists. */
    public static Object parse(String json) throws Exception {
        // JSON has no byte arrays, so parse never yields byte[], unlike that codec, which gives
        // byte[] for typed byte data.
        return plain(new JSONTokener(json).nextValue());
    }

    static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // A LinkedHashMap keeps the JSON's key order, where Flutter's StandardMessageCodec
            // builds a HashMap, whose order is not set.
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(plain(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    public static String show(Object value) {
        if (value instanceof String) {
            return JSONObject.quote((String) value).replace("\\/", "/");
        }
        if (value instanceof byte[]) {
            try {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream((byte[]) value));
                return ((byte[]) value).length + " bytes" + (image == null ? "" : ", a " + image.getWidth() + "x" + image.getHeight() + " image");
            } catch (IOException e) {
                return ((byte[]) value).length + " bytes";
            }
        }
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? ", " : "").append(entry.getKey()).append(": ").append(show(entry.getValue()));
            }
            return out.append("}").toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? ", " : "").append(show(item));
            }
            return out.append("]").toString();
        }
        return String.valueOf(value);
    }
}
