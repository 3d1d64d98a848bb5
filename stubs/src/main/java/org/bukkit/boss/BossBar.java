// Stand-in for the Bukkit API: a boss bar and the players it is shown to.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class BossBar {
    private final String title;
    private final BarColor color;
    private final List<Player> players = new ArrayList<>();
    private double progress = 1.0;
    private boolean visible = true;

    /**
     * Takes no style or flags, whereas Bukkit's BossBar is an interface obtained from the server's
     * createBossBar.
     */
    public BossBar(String title, BarColor color) {
        this.title = title;
        this.color = color;
    }

    public List<Player> getPlayers() { return new ArrayList<>(players); }

    public void addPlayer(Player player) { players.add(player); }

    public void removePlayer(Player player) { players.remove(player); }

    public void removeAll() { players.clear(); }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public void setProgress(double progress) { this.progress = progress; }

    @Override
    public String toString() { return ChatColor.stripColor(title) + " " + color + " " + progress; }
}
