/*
 * Stand-in for the host platform's localized text value: a map of language code to text.
 */
package kd.bos.dataentity.entity;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {

    /** The languages the platform keeps a value for; the first is the current one. */
    public static final List<String> LANGUAGES = Arrays.asList("zh_CN", "en_US", "zh_TW");

    public LocaleString() {
    }

    public LocaleString(String text) {
        if (text != null) {
            put(currentLanguage(), text);
        }
    }

    public LocaleString(Map<String, String> values) {
        putAll(values);
    }

    private static String currentLanguage() {
        return LANGUAGES.get(0);
    }

    @Override
    public String getLocaleValue() {
        String value = get(currentLanguage());
        if (value != null && !value.isEmpty()) {
            return value;
        }
        return values().stream().filter(v -> v != null && !v.isEmpty()).findFirst().orElse(value);
    }

    /** True when no language holds a non-empty text. */
    public boolean isBlank() {
        return values().stream().allMatch(v -> v == null || v.trim().isEmpty());
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
