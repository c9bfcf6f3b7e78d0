// Stand-in for Minecraft 1.20.1's Language: the loaded en_us translations.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public class Language {
    private static final Language INSTANCE = new Language();

    private final Map<String, String> translations = new HashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    /**
     * Absent from Minecraft's Language; fills translations directly.
     */
    public void putAll(Map<String, String> entries) {
        translations.putAll(entries);
    }

    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }
}
