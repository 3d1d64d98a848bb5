// Stand-in for the Bukkit API: chat colours, each its section-sign code.
package org.bukkit;

public enum ChatColor {
    BLUE('9'), DARK_GREEN('2'), DARK_PURPLE('5'), DARK_RED('4'), GOLD('6'),
    AQUA('b'), GREEN('a'), LIGHT_PURPLE('d'), RED('c'), YELLOW('e');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00A7" + code; }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00A7[0-9a-fk-orx]", "");
    }
}
