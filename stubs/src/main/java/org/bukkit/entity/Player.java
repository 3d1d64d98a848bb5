// Stand-in for the Bukkit API: a player, whose messages and chests print as "[NAME] ...".
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender, OfflinePlayer {
    private final String name;
    private final boolean op;
    private final GameMode gameMode;
    private final PlayerInventory inventory = new PlayerInventory();
    private int level;
    private InventoryView openInventory;

    public Player(String name, Location location, boolean op, GameMode gameMode) {
        super(EntityType.PLAYER, location);
        this.name = name;
        this.op = op;
        this.gameMode = gameMode;
    }

    @Override
    public String getName() { return name; }

    public boolean isOp() { return op; }

    public GameMode getGameMode() { return gameMode; }

    public int getLevel() { return level; }

    public void setLevel(int level) { this.level = level; }

    public void giveExpLevels(int levels) { level = Math.max(0, level + levels); }

    public PlayerInventory getInventory() { return inventory; }

    @Override
    public void sendMessage(String message) { System.out.println("[" + name + "] " + ChatColor.stripColor(message)); }

    public InventoryView openInventory(Inventory chest) {
        System.out.println("[" + name + "] opens " + chest);
        return openInventory = new InventoryView(chest);
    }

    /** The chest this player has open, or null. */
    public InventoryView getOpenInventory() { return openInventory; }

    public void closeInventory() { openInventory = null; }

    public void kickPlayer(String reason) { Bukkit.getServer().kick(this, reason); }

    /** A line starting with '/' runs that command; anything else is chat that everyone sees unless it is cancelled. */
    public void chat(String text) {
        // Commands go straight to dispatch, without the PlayerCommandPreprocessEvent that Bukkit
        // fires for a player's command line.
        if (text.startsWith("/")) {
            Bukkit.dispatchCommand(this, text.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(this, text);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) Bukkit.broadcastMessage("<" + name + "> " + text);
    }
}
