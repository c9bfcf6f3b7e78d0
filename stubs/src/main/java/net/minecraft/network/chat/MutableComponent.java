// Stand-in for Minecraft 1.20.1's MutableComponent: a translation key, its arguments and a style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String key;
    private final Object[] args;
    private ChatFormatting style;

    MutableComponent(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public MutableComponent m_130940_(ChatFormatting formatting) {
        style = formatting;
        return this;
    }

    /**
     * Gives only the last formatting set, or null; Minecraft returns a merged Style.
     */
    public ChatFormatting getStyle() {
        return style;
    }

    @Override
    public String getString() {
        return String.format(Language.getInstance().getOrDefault(key), args);
    }
}
