// Stand-in for the image library's system-property reader: reads an Android system property, or the default.
package com.bumptech.glide;

public class c_2 {
    public static String t(String key, String defaultValue) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            String value = (String) properties.getMethod("get", String.class, String.class).invoke(null, key, defaultValue);
            return value == null ? defaultValue : value;
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
