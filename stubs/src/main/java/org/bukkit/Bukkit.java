// Stand-in for the Bukkit API: the static entry point; every call goes to the one stand-in Server.
package org.bukkit;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server = new Server();

    private Bukkit() {}

    public static Server getServer() { return server; }

    public static void setServer(Server fresh) { server = fresh; }

    public static PluginManager getPluginManager() { return server.pluginManager; }

    public static BukkitScheduler getScheduler() { return server.scheduler; }

    public static CommandSender getConsoleSender() { return server.console; }

    /** True on the thread that runs the server; the stand-in fires every event, chat too, on that thread. */
    public static boolean isPrimaryThread() { return Thread.currentThread() == server.mainThread; }

    public static List<Player> getOnlinePlayers() { return server.online; }

    public static List<World> getWorlds() { return List.of(server.world); }

    public static Player getPlayer(UUID id) {
        OfflinePlayer player = getOfflinePlayer(id);
        return server.online.contains(player) ? (Player) player : null;
    }

    /**
     * Returns null for an unknown UUID, unlike Bukkit, which returns an OfflinePlayer even for one
     * who never played.
     */
    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return server.players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static BanList getBanList(BanList.Type type) { return server.bans; }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(title, color);
        server.bars.add(bar);
        return bar;
    }

    public static Inventory createInventory(Object holder, int size, String title) { return new Inventory(size, title); }

    /**
     * Only prints to standard output; Bukkit sends the message to every online player and to the
     * console.
     */
    public static void broadcastMessage(String message) {
        System.out.println("[broadcast] " + ChatColor.stripColor(message));
    }

    /** Runs "label arg..." as the sender, through the executor set on that plug-in command. */
    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = server.plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: /" + words[0]);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
