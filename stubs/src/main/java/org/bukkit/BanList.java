// Stand-in for the Bukkit API: the server's ban list, by player name.
package org.bukkit;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BanList {
    public enum Type { NAME }

    private final Map<String, String> reasons = new HashMap<>();

    public void addBan(String target, String reason, Date expires, String source) { reasons.put(target, reason); }

    public boolean isBanned(String target) { return reasons.containsKey(target); }

    public String getReason(String target) { return reasons.get(target); }

    public void pardon(String target) { reasons.remove(target); }
}
