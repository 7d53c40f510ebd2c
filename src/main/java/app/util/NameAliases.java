package app.util;

import java.util.HashMap;
import java.util.Map;

public abstract class NameAliases {
    private static Map aliases = new HashMap<>();

    static {
        aliases.put("^1", "ay");
        aliases.put("^111", "ay");
        aliases.put("^1abc", "ay");
        aliases.put("^123", "ay");
        aliases.put("^1000", "ay");
        aliases.put("^1&1", "ay");
        aliases.put("@1", "shier");
        aliases.put("@1abc", "shier");
        aliases.put("@123", "shier");
    }

    public static String replaceAlias(String text, String alias) {
        if (aliases.containsKey(alias)) {
            return text.replace(alias, (CharSequence) aliases.get(alias));
        }
        return text;
    }
}
