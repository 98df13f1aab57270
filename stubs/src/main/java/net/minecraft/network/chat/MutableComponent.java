// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.MutableComponent: content + style + siblings.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent append(String s) { return append(Component.literal(s)); }
    public MutableComponent withStyle(ChatFormatting f) { style = style.applyFormat(f); return this; }

    @Override public Style getStyle() { return style; }

    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(text != null ? text : translate());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    /** Minecraft's rules: %s / %d take the next argument, %n$s the n-th, %% is a percent sign;
     *  a bad template or a missing argument shows the template unformatted. */
    private String translate() {
        String template = Language.getInstance().getOrDefault(key);
        StringBuilder sb = new StringBuilder();
        Matcher m = FORMAT.matcher(template);
        int next = 0, end = 0;
        while (m.find()) {
            sb.append(template, end, m.start());
            end = m.end();
            String type = m.group(2);
            if (type.equals("%")) { sb.append('%'); continue; }
            // %d is accepted as an argument here, while Minecraft takes only %s and %% and shows
            // the whole template unformatted for any other conversion, %d included.
            if (!type.equals("s") && !type.equals("d")) return template;
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (i < 0 || i >= args.length) return template;
            sb.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
        }
        return sb.append(template.substring(end)).toString();
    }

    @Override public String toString() { return getString(); }
}
