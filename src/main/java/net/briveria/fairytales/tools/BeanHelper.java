/*
 * Turns an object's public fields into a string map for HTTP parameters and adds fixed version and
 * app-name entries.
 */
package net.briveria.fairytales.tools;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class BeanHelper {
    static String VERSION = "0.9";
    static String APP_NAME = "box_iphone";

    public static HashMap<String, String> convertBeanToMap(Object bean) throws IllegalArgumentException,
            IllegalAccessException {
        Class type = bean.getClass();
        // getFields returns only public fields, inherited ones included, so private and protected
        // members never reach the map.
        Field[] fields = type.getFields();
        HashMap<String, String> data = new HashMap<String, String>();
        for (Field field : fields) {
            field.setAccessible(true);
            // Null-valued fields are left out, while an empty string is kept: ptime="" becomes
            // ptime="", but a null catecode adds no key.
            if (field.get(bean) != null) {
                data.put(field.getName(), field.get(bean).toString());
            }
        }
        return data;
    }


    public static Map<String, String> getRequestParam(Object param) {
        Map<String, String> map = new HashMap<>();
        try {
            map = convertBeanToMap(param);
            // These keys go in after the fields, so they overwrite a public field of the same
            // name.
            map.put("ver", VERSION);
            map.put("appname", APP_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
