/*
 * Runs a zombie survival mode on a Bukkit server, with infection, zombie waves, level rewards and
 * an item-triggered admin menu. onEnable builds the infection tracker first and passes it to the
 * apocalypse manager. It then binds the level, apocalypse and admin commands and registers the
 * listeners, and onDisable undoes the spawn timer and the infection health changes. Zombie hits
 * can add players to the infected set, and eating a golden apple while under Weakness removes
 * them. Striking something with a tagged item stores that target in static maps, which the GUI
 * click and chat handlers later read to act on it.
 */
package com.welvatec.zombieapocalypse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Serves as both the plugin entry point and a listener. Its handlers use infectionManager and
 * apocalypseManager, which are assigned in onEnable before this instance is registered for events.
 */
public class Main extends JavaPlugin implements Listener {

    /**
     * One shared instance. The zombie-hit, consume and join handlers and the apocalypse manager
     * all see the same infected set through it.
     */
    private InfectionManager infectionManager;
    private ApocalypseManager apocalypseManager;

    // Admin GUI titles and state
    public static final String ADMIN_GUI_TITLE = "Admin Actions";
    /**
     * These exact titles are the only thing onInventoryClick checks to decide that an open
     * inventory is an admin menu whose clicks it must cancel and route.
     */
    public static final String ADMIN_BAN_CONFIRM_TITLE = "Confirm Ban";

    // NamespacedKey used to mark Admin Sword items (persistent tag)
    public static final NamespacedKey ADMIN_SWORD_KEY = new NamespacedKey("zombieapocalypse101", "admin_sword");

    @Override
    public void onEnable() {
        getLogger().info("ZombieApocalypse101 → Loading...");

        // Init managers
        this.infectionManager = new InfectionManager(this);
        // The order matters: the apocalypse manager takes the infection manager in its
        // constructor, so the infection manager must be created first.
        this.apocalypseManager = new ApocalypseManager(this, infectionManager);

        // Commands
        if (getCommand("level") != null) {
            // getCommand returns null when the command is not declared in plugin.yml. Checking
            // first avoids a NullPointerException and lets the plugin keep running without that
            // one command.
            getCommand("level").setExecutor(new LevelCommand());
            getLogger().info("ZombieApocalypse101 → /level command registered");
        } else {
            getLogger().warning("ZombieApocalypse101 → /level not found in plugin.yml");
        }

        if (getCommand("apocalypse") != null) {
            getCommand("apocalypse").setExecutor(new ApocalypseCommand(apocalypseManager));
            getLogger().info("ZombieApocalypse101 → /apocalypse command registered");
        } else {
            getLogger().warning("ZombieApocalypse101 → /apocalypse not found in plugin.yml");
        }

        if (getCommand("admin") != null) {
            getCommand("admin").setExecutor(new AdminCommand(this));
            getLogger().info("ZombieApocalypse101 → /admin command registered");
        } else {
            getLogger().warning("ZombieApocalypse101 → /admin not found in plugin.yml");
        }

        // Register listeners
        Bukkit.getPluginManager().registerEvents(this, this);
        Bukkit.getPluginManager().registerEvents(infectionManager, this);
        Bukkit.getPluginManager().registerEvents(apocalypseManager, this);

        // Admin listeners
        Bukkit.getPluginManager().registerEvents(new AdminSwordListener(this), this);
        // Each admin listener keeps the plugin reference so it can schedule work on the main
        // thread.
        Bukkit.getPluginManager().registerEvents(new AdminGUIListener(this), this);

        getLogger().info("ZombieApocalypse101 → Listeners registered");
        getLogger().info("ZombieApocalypse101 → Ready!");
    }

    @Override
    public void onDisable() {
        // Both calls are null-guarded so shutdown does not throw if the managers were never
        // created. Stopping an active apocalypse here cancels its timer and still gives the
        // diamond reward to everyone online.
        if (apocalypseManager != null) apocalypseManager.stopApocalypse();
        if (infectionManager != null) infectionManager.shutdown(); // cleanup boss bars
        getLogger().info("ZombieApocalypse101 → Disabled");
    }

    /* =======================
       InfectionManager
       ======================= */
    public static class InfectionManager implements Listener {
        private final Main plugin;
        /**
         * Infection is keyed by UUID, so it survives a player logging out and back in while the
         * server runs. It is held only in memory.
         */
        private final Set<UUID> infected = new HashSet<>();
        /**
         * Holds one boss bar per UUID. showInfectionBar creates it on first use, and hiding
         * empties the bar but keeps the entry, so the same bar is reused if the player is infected
         * again.
         */
        private final Map<UUID, BossBar> infectionBars = new HashMap<>();
        private final Random rng = new Random();

        public InfectionManager(Main plugin) {
            this.plugin = plugin;
        }

        /**
         * A player counts as infected exactly while their UUID is in the set.
         */
        public boolean isInfected(Player p) { return infected.contains(p.getUniqueId()); }

        public void infect(Player p) {
            // The early return makes infection idempotent, so a second infecting hit cannot reroll
            // the buff or resend the message.
            if (isInfected(p)) return;
            infected.add(p.getUniqueId());

            // Buff: +20 health and a random beneficial effect for 60s
            if (p.getAttribute(Attribute.GENERIC_MAX_HEALTH) != null) {
                p.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(40.0);
            }
            // This clamp never lowers health, because current health was already capped by the old
            // maximum of 20. A player at 14 of 20 stays at 14, now out of 40, and has to
            // regenerate the rest.
            p.setHealth(Math.min(p.getHealth(), 40.0));

            PotionEffectType[] buffs = {
                    PotionEffectType.INCREASE_DAMAGE,
                    PotionEffectType.SPEED,
                    PotionEffectType.REGENERATION,
                    PotionEffectType.DAMAGE_RESISTANCE
            };
            // nextInt(4) gives 0 to 3, so each of the four buffs has an equal one-in-four chance.
            PotionEffectType chosen = buffs[rng.nextInt(buffs.length)];
            // 20 * 60 = 1200 ticks, which is 60 seconds at 20 ticks per second. Amplifier 0 is
            // level I, and the two true flags mark the effect ambient and show its particles.
            p.addPotionEffect(new PotionEffect(chosen, 20 * 60, 0, true, true));

            p.sendMessage(ChatColor.RED + "❌ You are now infected!");
            // The bar always starts full at progress 1.0. Within this class it is only ever shown
            // at 1.0.
            showInfectionBar(p, 1.0);
        }

        public void cure(Player p) {
            // There is no infected check here, so calling cure on a healthy player still resets
            // max health to 20 and sends the message.
            infected.remove(p.getUniqueId());

            // Remove +20 effect: reset max health default
            if (p.getAttribute(Attribute.GENERIC_MAX_HEALTH) != null) {
                p.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(20.0);
            }
            // The clamp matters here because the maximum drops from 40 to 20. A player at 35
            // health would be above the new maximum, and min brings them down to 20.
            p.setHealth(Math.min(p.getHealth(), 20.0));

            p.sendMessage(ChatColor.GREEN + "✔ You have been cured!");
            hideInfectionBar(p);
        }

        /** Show infection progress bar to player (0.0 - 1.0) */
        public void showInfectionBar(Player p, double progress) {
            // The bar is built lazily on the first call for each UUID. Later calls only update
            // progress and membership.
            BossBar bar = infectionBars.get(p.getUniqueId());
            if (bar == null) {
                bar = Bukkit.createBossBar(ChatColor.RED + "Infection", BarColor.RED, BarStyle.SEGMENTED_10);
                infectionBars.put(p.getUniqueId(), bar);
            }
            // BossBar.setProgress accepts only values from 0.0 to 1.0 and throws
            // IllegalArgumentException outside that range, so callers must stay within it.
            bar.setProgress(progress);

            // Always ensure player is added
            if (!bar.getPlayers().contains(p)) bar.addPlayer(p);
            // Visibility is switched back on because hideInfectionBar turns it off rather than
            // discarding the bar.
            bar.setVisible(true);
        }

        private void hideInfectionBar(Player p) {
            BossBar bar = infectionBars.get(p.getUniqueId());
            if (bar != null) {
                // The bar is hidden and emptied but stays in the map, so showInfectionBar can
                // reuse it.
                bar.setVisible(false);
                bar.removeAll();
            }
        }

        /** Clean shutdown: remove all boss bars and forget infected players, giving online ones back max health 20 */
        public void shutdown() {
            // Bars are hidden and emptied before the map is cleared, so no player keeps seeing a
            // bar the plugin has stopped tracking.
            for (BossBar b : infectionBars.values()) {
                if (b != null) {
                    b.setVisible(false);
                    b.removeAll();
                }
            }
            infectionBars.clear();
            for (UUID id : infected) {
                // Bukkit.getPlayer returns null for UUIDs not currently online, so only connected
                // players get their max health set back to 20 and their health clamped.
                Player p = Bukkit.getPlayer(id);
                if (p == null) continue;
                if (p.getAttribute(Attribute.GENERIC_MAX_HEALTH) != null) p.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(20.0);
                p.setHealth(Math.min(p.getHealth(), 20.0));
            }
            // The set is cleared only after the loop, because the loop iterates over it.
            infected.clear();
        }
    }

    /* ==========================
       ApocalypseManager
       ========================== */
    public static class ApocalypseManager implements Listener {
        private final Main plugin;
        private final InfectionManager infectionManager;
        /**
         * This flag guards start and stop, so repeated commands neither stack spawn timers nor
         * repeat the end reward.
         */
        private boolean active = false;
        /**
         * Handle to the repeating spawn task, kept so stopApocalypse can cancel it. It is null
         * whenever the apocalypse is inactive.
         */
        private BukkitTask spawnTask;
        private final Random rng = new Random();

        public ApocalypseManager(Main plugin, InfectionManager infectionManager) {
            this.plugin = plugin;
            this.infectionManager = infectionManager;
        }

        public boolean isActive() { return active; }

        public void startApocalypse() {
            if (active) return;
            active = true;
            Bukkit.broadcastMessage(ChatColor.RED + "⚠ The Apocalypse is coming! Zombies are swarming!");

            // runTaskTimer is synchronous, so each wave runs on the main thread where world
            // spawning is allowed. With delay 0 and period 20 * 5 ticks, the first wave comes
            // immediately and then one every five seconds.
            spawnTask = new BukkitRunnable() {
                @Override
                public void run() {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        World w = p.getWorld();
                        // Five zombies per online player each wave, so three players bring 15 new
                        // zombies every five seconds.
                        for (int i = 0; i < 5; i++) {
                            // nextInt(11) - 5 gives offsets from -5 to 5 on X and Z, placing each
                            // zombie in an 11 by 11 square around the player at the player's own
                            // height. clone leaves the player's own Location object unchanged.
                            Location spawnLoc = p.getLocation().clone().add(
                                    rng.nextInt(11) - 5,
                                    0,
                                    rng.nextInt(11) - 5
                            );
                            // Each spawn fires an EntitySpawnEvent, so onZombieSpawn also gives
                            // these zombies a random variant.
                            w.spawn(spawnLoc, Zombie.class);
                        }
                    }
                }
            }.runTaskTimer(plugin, 0L, 20L * 5);
        }

        public void stopApocalypse() {
            if (!active) return;
            active = false;
            if (spawnTask != null) {
                // The task is cancelled and its handle nulled, so a later start creates a fresh
                // timer.
                spawnTask.cancel();
                spawnTask = null;
            }
            Bukkit.broadcastMessage(ChatColor.GREEN + "✔ The Apocalypse has ended!");

            // Reward: add a Diamond to each player's inventory and notify
            for (Player p : Bukkit.getOnlinePlayers()) {
                // The reward is given only when the apocalypse actually stops, because the guard
                // above returns early when it is already inactive.
                p.getInventory().addItem(new ItemStack(Material.DIAMOND, 1));
                p.sendMessage(ChatColor.GOLD + "You received a collectible!");
            }
        }

        /** Give the zombie a random variant with its buffs and name */
        public void buffZombie(Zombie z) {
            // nextInt(5) gives 0 to 4, so each variant has a one-in-five chance. Every case sets a
            // visible name, and onZombieHitsPlayer matches that name by substring.
            int roll = rng.nextInt(5);
            switch (roll) {
                case 0 -> { // Swifty
                    // A duration of Integer.MAX_VALUE makes the effect last for the zombie's
                    // lifetime. Amplifier 1 is Speed II.
                    z.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, 1, true, true));
                    z.setCustomName(ChatColor.AQUA + "Swifty");
                    z.setCustomNameVisible(true);
                }
                case 1 -> { // Tank
                    if (z.getAttribute(Attribute.GENERIC_MAX_HEALTH) != null) {
                        z.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(40.0);
                    }
                    // The maximum is raised before calling setHealth, because setHealth throws
                    // IllegalArgumentException for a value above the entity's maximum health.
                    z.setHealth(40.0);
                    // Resistance II for the tank variant, again with an effectively permanent
                    // duration.
                    z.addPotionEffect(new PotionEffect(PotionEffectType.DAMAGE_RESISTANCE, Integer.MAX_VALUE, 1, true, true));
                    z.setCustomName(ChatColor.DARK_GREEN + "Tank");
                    z.setCustomNameVisible(true);
                }
                case 2 -> { // Brute
                    // Amplifier 0 gives Strength I.
                    z.addPotionEffect(new PotionEffect(PotionEffectType.INCREASE_DAMAGE, Integer.MAX_VALUE, 0, true, true));
                    z.setCustomName(ChatColor.RED + "Brute");
                    z.setCustomNameVisible(true);
                }
                case 3 -> { // Venom (poison on hit)
                    // virtual effect handled in onZombieHitsPlayer
                    z.setCustomName(ChatColor.DARK_PURPLE + "Venom");
                    z.setCustomNameVisible(true);
                }
                case 4 -> { // Inferno (fire on hit)
                    // virtual effect handled in onZombieHitsPlayer
                    z.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, Integer.MAX_VALUE, 0, true, true));
                    z.setCustomName(ChatColor.GOLD + "Inferno");
                    z.setCustomNameVisible(true);
                }
            }
        }
    }

    /* =======================
       Event handlers
       ======================= */

    // When entity spawns, if it's a zombie then buff it immediately
    @EventHandler
    public void onZombieSpawn(EntitySpawnEvent event) {
        // Fires for every zombie spawn in any world and from any cause, not only apocalypse waves.
        // Zombie subtypes such as husks and drowned also match, because their Bukkit interfaces
        // extend Zombie.
        if (event.getEntity() instanceof Zombie z) {
            // call buff once on spawn
            apocalypseManager.buffZombie(z);
        }
    }

    // Prevent zombies from burning in the sun when apocalypse active
    @EventHandler
    public void onZombieCombust(EntityCombustEvent event) {
        // EntityCombustEvent covers every way of catching fire, not only sunlight, so while active
        // no zombie ignites at all. Outside an apocalypse, zombies burn as normal.
        if (event.getEntity() instanceof Zombie && apocalypseManager.isActive()) {
            event.setCancelled(true);
        }
    }

    // Player hits zombie -> +1 level (only if not infected). Ignore cancelled damage.
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerHitsZombie(EntityDamageByEntityEvent event) {
        if (event.isCancelled()) return; // don't do anything if damage was already cancelled
        // The damager must be the player directly, so arrows and other projectiles shot at a
        // zombie do not count.
        if (event.getDamager() instanceof Player p && event.getEntity() instanceof Zombie) {
            if (infectionManager.isInfected(p)) {
                // Cancelling here does not stop the admin sword handler, which runs later at
                // HIGHEST and does not check whether the event was cancelled.
                event.setCancelled(true);
                p.sendMessage(ChatColor.DARK_GREEN + "You cannot harm zombies while infected.");
                return;
            }
            // Add +1 level
            p.giveExpLevels(1);
            // getLevel is read after giveExpLevels, so the message shows the new total.
            p.sendMessage(ChatColor.YELLOW + "You gained a level! Current: " + p.getLevel());
        }
    }

    // Zombie hits player -> possible effects & infection chance. Ignore cancelled damage.
    @EventHandler(priority = EventPriority.NORMAL)
    public void onZombieHitsPlayer(EntityDamageByEntityEvent event) {
        if (event.isCancelled()) return;
        // Only direct hits where the zombie itself is the damager match here.
        if (event.getDamager() instanceof Zombie z && event.getEntity() instanceof Player p) {
            // Virtual effects for Venom and Inferno (translate from name)
            String name = z.getCustomName();
            if (name != null) {
                if (name.contains("Venom")) {
                    // 20 * 5 = 100 ticks, which is five seconds of Poison I.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 20 * 5, 0));
                }
                if (name.contains("Inferno")) {
                    p.setFireTicks(20 * 5); // 5 seconds
                }
            }

            // 10% infection chance
            if (!infectionManager.isInfected(p) && new Random().nextInt(10) == 0) {
                // nextInt(10) == 0 is true for one of ten outcomes, so each landed hit on a
                // healthy player has that chance of infecting them.
                infectionManager.infect(p);
            }
        }
    }

    // Enchanting costs levels -> when player enchants, ensure they pay levels (we subtract levels used)
    @EventHandler
    public void onEnchant(EnchantItemEvent event) {
        Player p = event.getEnchanter();
        // The whole level cost of the chosen option is taken off, with Math.max keeping the result
        // at zero or above. For example, 40 levels with a cost of 30 leaves 10, and 5 levels with
        // a cost of 30 leaves 0.
        int cost = event.getExpLevelCost();
        // Subtract cost levels from their current level (this acts as "paying")
        p.setLevel(Math.max(0, p.getLevel() - cost));
        p.sendMessage(ChatColor.RED + "You used " + cost + " levels to enchant. Remaining: " + p.getLevel());
    }

    // Consume golden apple while having Weakness -> cure if infected
    @EventHandler
    public void onConsume(PlayerItemConsumeEvent event) {
        Player p = event.getPlayer();
        // Only the plain golden apple type matches, not the enchanted one, which is a separate
        // Material.
        if (event.getItem() != null && event.getItem().getType() == Material.GOLDEN_APPLE) {
            boolean hasWeakness = p.hasPotionEffect(PotionEffectType.WEAKNESS);
            // Both conditions are required: an uninfected player, or an infected one without
            // Weakness, just eats the apple normally.
            if (hasWeakness && infectionManager.isInfected(p)) {
                // runTask defers the cure to a later tick, after this event handler has returned.
                Bukkit.getScheduler().runTask(this, () -> infectionManager.cure(p));
            }
        }
    }

    // On join -> show infection bar and show current level
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        // Infection is tracked by UUID, so a returning player sees the bar again. showInfectionBar
        // adds them to it if the bar does not already list them.
        if (infectionManager.isInfected(p)) {
            infectionManager.showInfectionBar(p, 1.0);
        }
        p.sendMessage(ChatColor.AQUA + "Your current level: " + p.getLevel());
    }

    /* =======================
       Commands
       ======================= */

    // /level - show the level of the caller
    public static class LevelCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
            if (!(sender instanceof Player p)) {
                sender.sendMessage("Only players can use this command.");
                // Returning true tells Bukkit the command was handled, so the usage text from
                // plugin.yml is not shown.
                return true;
            }
            p.sendMessage(ChatColor.YELLOW + "Your current level is: " + p.getLevel());
            return true;
        }
    }

    // /apocalypse start|stop|status
    public static class ApocalypseCommand implements CommandExecutor {
        private final ApocalypseManager apocalypseManager;

        public ApocalypseCommand(ApocalypseManager am) { this.apocalypseManager = am; }

        @Override
        public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
            // With no arguments, only the usage line is sent and no manager method is called.
            if (args.length == 0) {
                sender.sendMessage(ChatColor.RED + "Usage: /apocalypse <start|stop|status>");
                return true;
            }
            // No permission check here
            String sub = args[0].toLowerCase(Locale.ROOT);
            // The subcommand is lower-cased with Locale.ROOT so that START and Start both match
            // regardless of the server locale. Any arguments after the first are ignored.
            switch (sub) {
                case "start" -> {
                    // If the apocalypse is already active, startApocalypse returns silently, but
                    // the sender still gets this message.
                    apocalypseManager.startApocalypse();
                    sender.sendMessage(ChatColor.RED + "Apocalypse started!");
                }
                case "stop" -> {
                    apocalypseManager.stopApocalypse();
                    sender.sendMessage(ChatColor.GREEN + "Apocalypse stopped!");
                }
                case "status" -> {
                    sender.sendMessage(ChatColor.AQUA + "Apocalypse active: " + apocalypseManager.isActive());
                }
                default -> sender.sendMessage(ChatColor.RED + "Unknown subcommand. Usage: /apocalypse <start|stop|status>");
            }
            return true;
        }
    }

    // /admin -> make held item into Admin Sword (OP only)
    public static class AdminCommand implements CommandExecutor {
        private final Main plugin;

        public AdminCommand(Main plugin) { this.plugin = plugin; }

        @Override
        public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
            if (!(sender instanceof Player p)) {
                sender.sendMessage("Players only.");
                return true;
            }
            // Only the operator flag is checked here.
            if (!p.isOp()) {
                p.sendMessage(ChatColor.RED + "You must be OP to use this.");
                return true;
            }

            ItemStack item = p.getInventory().getItemInMainHand();
            // An empty main hand shows up as AIR, which is rejected before asking for item meta.
            if (item == null || item.getType() == Material.AIR) {
                p.sendMessage(ChatColor.RED + "Hold an item first.");
                return true;
            }

            // Any item type can be tagged, not only swords. The name and the key are both written
            // onto the held stack.
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(ChatColor.GOLD + "Admin Sword");
            // Tag the item via persistent data container
            meta.getPersistentDataContainer().set(ADMIN_SWORD_KEY, PersistentDataType.INTEGER, 1);
            // getItemMeta returns a copy, so the new name and tag take effect only when written
            // back with setItemMeta.
            item.setItemMeta(meta);
            p.sendMessage(ChatColor.GREEN + "Your item is now the Admin Sword.");
            return true;
        }
    }

    /* =======================
       Admin GUI & logic
       ======================= */

    /** Holds per-admin state for GUI workflows e.g. target, waiting for give input, undo */
    public static class AdminGUIState {
        /**
         * Maps each admin's UUID to the UUID of the entity they last struck with the sword. Every
         * new hit overwrites the entry, and the GUI click and chat handlers read it.
         */
        public static Map<UUID, UUID> targetMap = new HashMap<>();
        /**
         * This map is a ConcurrentHashMap because onChat reads it from the asynchronous chat
         * thread before moving work to the main thread.
         */
        public static Map<UUID, Boolean> waitingForGiveInput = new ConcurrentHashMap<>();
        /**
         * Holds one entry per admin, so a newer ban overwrites an older one and only the latest
         * can be undone.
         */
        public static Map<UUID, UUID> lastBannedByAdmin = new HashMap<>(); // admin -> target
    }

    /** Helper to undo last ban for an admin. */
    public static class BanUndoManager {
        public static void recordBan(Player admin, Player target) {
            // Called only after the ban has been added and the target kicked, so the undo record
            // always refers to a completed ban.
            AdminGUIState.lastBannedByAdmin.put(admin.getUniqueId(), target.getUniqueId());
        }

        public static boolean undoLastBan(Player admin) {
            UUID targetId = AdminGUIState.lastBannedByAdmin.get(admin.getUniqueId());
            if (targetId == null) return false;
            // Bans are stored by name, so the player's name has to be recovered from the UUID
            // before pardoning.
            OfflinePlayer off = Bukkit.getOfflinePlayer(targetId);
            if (off != null && off.getName() != null) {
                // The record is removed only after a successful pardon. If the name is unknown,
                // the entry stays and false is returned.
                Bukkit.getBanList(BanList.Type.NAME).pardon(off.getName());
                AdminGUIState.lastBannedByAdmin.remove(admin.getUniqueId());
                return true;
            }
            return false;
        }
    }

    /** Listener which listens for admin sword usage and opens the GUI */
    public static class AdminSwordListener implements Listener {
        private final Main plugin;
        public AdminSwordListener(Main plugin) { this.plugin = plugin; }

        private boolean isAdminSword(ItemStack item) {
            // Items without meta cannot carry the tag, so they are rejected without building an
            // empty meta.
            if (item == null || !item.hasItemMeta()) return false;
            return item.getItemMeta().getPersistentDataContainer().has(ADMIN_SWORD_KEY, PersistentDataType.INTEGER);
        }

        /**
         * HIGHEST priority runs after the NORMAL gameplay handlers, so a sword hit on a zombie can
         * still grant a level in onPlayerHitsZombie before this handler cancels the damage.
         */
        @EventHandler(priority = EventPriority.HIGHEST)
        public void onHit(EntityDamageByEntityEvent event) {
            // Only direct melee by a player can trigger the menu.
            if (!(event.getDamager() instanceof Player p)) return;
            ItemStack held = p.getInventory().getItemInMainHand();
            // The tag and operator status are both required. A non-operator holding a tagged item
            // hits normally.
            if (!isAdminSword(held) || !p.isOp()) return;

            // Prevent normal damage
            event.setCancelled(true);

            Entity target = event.getEntity();
            // Disallow targeting OPs or creative players
            if (target instanceof Player t) {
                if (t.isOp() || t.getGameMode() == GameMode.CREATIVE) {
                    p.sendMessage(ChatColor.RED + "You cannot use the Admin Sword on OP/Creative players.");
                    return;
                }
            }

            // Open admin GUI with available actions
            Inventory gui = Bukkit.createInventory(null, 27, ADMIN_GUI_TITLE);
            // The 27 slots form three rows of nine, with the actions along the middle row in slots
            // 10 to 16. Clicks are routed by display name rather than slot, so moving an item is
            // fine as long as its name still matches a case in handleMainGUI.
            gui.setItem(10, createItem(Material.DIAMOND_SWORD, ChatColor.RED + "Kill"));
            gui.setItem(11, createItem(Material.BARRIER, ChatColor.RED + "Kick"));
            gui.setItem(12, createItem(Material.REDSTONE_BLOCK, ChatColor.DARK_RED + "Ban"));
            gui.setItem(13, createItem(Material.CHEST, ChatColor.YELLOW + "Give Item"));
            gui.setItem(14, createItem(Material.FIRE_CHARGE, ChatColor.GOLD + "Troll"));
            gui.setItem(16, createItem(Material.LIME_DYE, ChatColor.GREEN + "Undo Last Ban"));
            gui.setItem(15, createItem(Material.NETHERITE_SWORD, ChatColor.DARK_PURPLE + "Kill All of This Type"));

            p.openInventory(gui);
            // The target is stored by UUID and looked up again on every click, so an entity that
            // dies or unloads in the meantime is reported as gone.
            AdminGUIState.targetMap.put(p.getUniqueId(), target.getUniqueId());
        }

        private ItemStack createItem(Material mat, String name) {
            // A fresh stack of a real material gets its meta, which is then given the colored name
            // and written back.
            ItemStack i = new ItemStack(mat);
            ItemMeta m = i.getItemMeta();
            m.setDisplayName(name);
            i.setItemMeta(m);
            return i;
        }
    }

    /** Listener to handle clicks inside admin GUIs and chat input for give-item flow */
    public static class AdminGUIListener implements Listener {
        private final Main plugin;
        private final Random rng = new Random();

        public AdminGUIListener(Main plugin) { this.plugin = plugin; }

        @EventHandler
        public void onInventoryClick(InventoryClickEvent event) {
            if (!(event.getWhoClicked() instanceof Player)) return;
            // The cast is safe because of the instanceof check just above.
            Player p = (Player) event.getWhoClicked();
            String title = event.getView().getTitle();

            if (!title.equals(ADMIN_GUI_TITLE) && !title.equals(ADMIN_BAN_CONFIRM_TITLE)) return;

            // The click is cancelled before anything else, so items cannot be taken out of the
            // menus even when the click hits an empty slot.
            event.setCancelled(true);

            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || !clicked.hasItemMeta() || !clicked.getItemMeta().hasDisplayName()) return;
            // Colour codes are stripped so the plain text can be compared with the case labels in
            // the handlers.
            String name = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());

            if (title.equals(ADMIN_GUI_TITLE)) {
                handleMainGUI(p, name);
            } else if (title.equals(ADMIN_BAN_CONFIRM_TITLE)) {
                handleBanConfirmGUI(p, name);
            }
        }

        private void handleMainGUI(Player admin, String name) {
            UUID targetId = AdminGUIState.targetMap.get(admin.getUniqueId());
            // Without a stored target, for example after a restart cleared the static maps, there
            // is nothing to act on.
            if (targetId == null) {
                admin.sendMessage(ChatColor.RED + "No target found.");
                admin.closeInventory();
                return;
            }
            // Resolving the UUID again here catches targets that died, despawned or logged off
            // since the menu opened.
            Entity target = findEntityByUUID(targetId);
            if (target == null) {
                admin.sendMessage(ChatColor.RED + "Target is no longer online or loaded.");
                admin.closeInventory();
                return;
            }

            // The name is lower-cased to match the labels, so "Kill All of This Type" becomes
            // "kill all of this type".
            switch (name.toLowerCase(Locale.ROOT)) {
                case "kill" -> {
                    // Players are killed by setting health to zero, so they go through normal
                    // death. Other entities are removed outright, without dying.
                    if (target instanceof Player t) t.setHealth(0.0);
                    else target.remove();
                    admin.sendMessage(ChatColor.RED + "Target killed.");
                    admin.closeInventory();
                }
                case "kick" -> {
                    if (target instanceof Player t) {
                        t.kickPlayer("You were kicked by an admin.");
                        admin.sendMessage(ChatColor.RED + "Player kicked.");
                    } else {
                        admin.sendMessage(ChatColor.RED + "Kick only works on players.");
                    }
                    admin.closeInventory();
                }
                case "ban" -> {
                    if (target instanceof Player) {
                        // The menu is not closed first, because opening the confirm inventory
                        // replaces it. The target stays in targetMap for the confirmation step.
                        openBanConfirmGUI(admin);
                    } else {
                        admin.sendMessage(ChatColor.RED + "Ban only works on players.");
                        admin.closeInventory();
                    }
                }
                case "give item" -> {
                    // The flag is set before the menu closes. onChat then treats this admin's next
                    // chat line as an item ID.
                    AdminGUIState.waitingForGiveInput.put(admin.getUniqueId(), true);
                    admin.closeInventory();
                    admin.sendMessage(ChatColor.YELLOW + "Type the item ID in chat (e.g. DIAMOND_SWORD):");
                }
                case "troll" -> {
                    applyTroll(admin, target);
                    admin.closeInventory();
                }
                case "undo last ban" -> {
                    boolean undone = BanUndoManager.undoLastBan(admin);
                    if (undone) admin.sendMessage(ChatColor.GREEN + "Last ban undone.");
                    else admin.sendMessage(ChatColor.RED + "No recent ban to undo.");
                    admin.closeInventory();
                }
                case "kill all of this type" -> {
                    killAllOfType(admin, target);
                    admin.closeInventory();
                }
                // Any other named item in the menu just closes it.
                default -> admin.closeInventory();
            }
        }

        private Entity findEntityByUUID(UUID id) {
            // Scans every loaded entity in every world and returns the first one whose UUID
            // matches. It returns null for unloaded entities and players who are offline.
            for (World w : Bukkit.getWorlds()) {
                for (Entity e : w.getEntities()) {
                    if (e.getUniqueId().equals(id)) return e;
                }
            }
            return null;
        }

        private void handleBanConfirmGUI(Player admin, String name) {
            UUID targetId = AdminGUIState.targetMap.get(admin.getUniqueId());
            if (targetId == null) {
                admin.sendMessage(ChatColor.RED + "No target to ban.");
                admin.closeInventory();
                return;
            }
            // Bukkit.getPlayer returns only an online player, so a target who left after the menu
            // opened cannot be banned here.
            Player target = Bukkit.getPlayer(targetId);

            if (name.equalsIgnoreCase("yes")) {
                if (target == null) {
                    admin.sendMessage(ChatColor.RED + "Target is offline.");
                    admin.closeInventory();
                    return;
                }
                // A null expiry makes the ban permanent. The admin's name is recorded as the ban
                // source.
                Bukkit.getBanList(BanList.Type.NAME).addBan(
                        target.getName(),
                        "Banned by Admin Sword",
                        null,
                        admin.getName()
                );
                // The kick comes after the ban, so the player cannot rejoin before the ban is in
                // place.
                target.kickPlayer("You have been banned.");
                BanUndoManager.recordBan(admin, target);
                admin.sendMessage(ChatColor.DARK_RED + "Player banned. You can undo via Admin GUI -> Undo Last Ban.");
                admin.closeInventory();
            } else if (name.equalsIgnoreCase("no")) {
                admin.sendMessage(ChatColor.YELLOW + "Ban cancelled.");
                admin.closeInventory();
            } else {
                // Clicks on anything other than Yes or No just close the dialog and leave the
                // target unbanned.
                admin.closeInventory();
            }
        }

        private void openBanConfirmGUI(Player admin) {
            // Nine slots form a single row, with Yes in slot 3, No in slot 5 and slot 4 left empty
            // between them.
            Inventory gui = Bukkit.createInventory(null, 9, ADMIN_BAN_CONFIRM_TITLE);
            gui.setItem(3, createItem(Material.REDSTONE_BLOCK, ChatColor.DARK_RED + "Yes"));
            gui.setItem(5, createItem(Material.LIME_WOOL, ChatColor.GREEN + "No"));
            admin.openInventory(gui);
        }

        private void applyTroll(Player admin, Entity target) {
            if (target instanceof Player t) {
                // nextInt(3) picks among the three troll effects with equal chance.
                int roll = rng.nextInt(3);
                switch (roll) {
                    case 0 -> { // Nausea/Confusion
                        // 20 * 10 = 200 ticks, ten seconds of Nausea.
                        t.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 20 * 10, 0));
                        t.sendMessage(ChatColor.LIGHT_PURPLE + "You feel dizzy...");
                    }
                    case 1 -> { // Fire
                        t.setFireTicks(20 * 10);
                        t.sendMessage(ChatColor.RED + "You suddenly caught fire!");
                    }
                    case 2 -> { // Slow
                        // Amplifier 1 gives Slowness II for ten seconds.
                        t.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 20 * 10, 1));
                        t.sendMessage(ChatColor.BLUE + "You feel very heavy...");
                    }
                }
                // Any entity that is not a player always gets the fire branch instead.
                admin.sendMessage(ChatColor.GOLD + "Troll applied.");
            } else {
                // Non-player: set on fire
                target.setFireTicks(20 * 10);
                admin.sendMessage(ChatColor.GOLD + "Non-player entity set on fire.");
            }
        }

        private void killAllOfType(Player admin, Entity originalTarget) {
            // The type is taken from the clicked target, so hitting a cow and choosing this action
            // affects every loaded cow, including the one clicked.
            EntityType type = originalTarget.getType();
            int killed = 0;
            // If the target is player-type we kill non-OP, non-creative players
            if (type == EntityType.PLAYER) {
                // For players, only online players are checked, and the admin is skipped first so
                // they never kill themselves.
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (p.equals(admin)) continue;
                    if (p.isOp()) continue; // skip OPs
                    if (p.getGameMode() == GameMode.CREATIVE) continue; // skip creative
                    p.setHealth(0.0);
                    killed++;
                }
                admin.sendMessage(ChatColor.DARK_RED + "Killed " + killed + " non-OP, non-creative players.");
                // Returning here keeps the world scan below from handling players a second time.
                return;
            }

            // For non-player entities: kill all of same EntityType in loaded worlds
            for (World w : Bukkit.getWorlds()) {
                for (Entity e : w.getEntities()) {
                    if (e.getType() == type) {
                        // players are killed instead of removed, skipping OPs and creative players
                        if (e instanceof Player p) {
                            if (p.isOp() || p.getGameMode() == GameMode.CREATIVE) continue;
                            p.setHealth(0.0);
                            killed++;
                        } else {
                            // Removal counts toward the total. Three loaded cows would report
                            // "Killed 3 entities of type COW".
                            e.remove();
                            killed++;
                        }
                    }
                }
            }
            admin.sendMessage(ChatColor.DARK_RED + "Killed " + killed + " entities of type " + type.name() + ".");
        }

        private ItemStack createItem(Material mat, String name) {
            // Same helper as in AdminSwordListener: a one-item stack whose meta gets the given
            // name.
            ItemStack i = new ItemStack(mat);
            ItemMeta m = i.getItemMeta();
            m.setDisplayName(name);
            i.setItemMeta(m);
            return i;
        }

        // Chat input for give item: when waiting true, parse message and give/drop item (on the main thread)
        @EventHandler
        public void onChat(AsyncPlayerChatEvent event) {
            Player p = event.getPlayer();
            // getOrDefault treats admins with no entry as not waiting, so normal chat passes
            // through untouched.
            if (!AdminGUIState.waitingForGiveInput.getOrDefault(p.getUniqueId(), false)) return;
            // The event is cancelled before rescheduling, because the chat is delivered as soon as
            // this handler returns. Without this, the typed item ID would be broadcast.
            event.setCancelled(true);
            if (!Bukkit.isPrimaryThread()) {
                // The handler reposts itself to the main thread and returns. On that second pass
                // isPrimaryThread is true, and the waiting flag is still set because it is cleared
                // only further down.
                Bukkit.getScheduler().runTask(plugin, () -> onChat(event));
                return;
            }

            // The input is upper-cased and trimmed, so " diamond_sword " becomes "DIAMOND_SWORD"
            // before lookup.
            String msg = event.getMessage().toUpperCase(Locale.ROOT).trim();
            UUID targetId = AdminGUIState.targetMap.get(p.getUniqueId());
            if (targetId == null) {
                p.sendMessage(ChatColor.RED + "No target for giving items.");
                // Each failure path clears the flag, so the admin's next message is normal chat
                // and they must reopen the menu to try again.
                AdminGUIState.waitingForGiveInput.remove(p.getUniqueId());
                return;
            }

            Entity target = findEntityByUUID(targetId);
            if (target == null) {
                p.sendMessage(ChatColor.RED + "Target is no longer online or loaded.");
                AdminGUIState.waitingForGiveInput.remove(p.getUniqueId());
                return;
            }

            Material mat = Material.matchMaterial(msg);
            // matchMaterial returns null for unknown IDs. AIR is rejected too, since it cannot be
            // given as an item.
            if (mat == null || mat == Material.AIR) {
                p.sendMessage(ChatColor.RED + "Invalid item ID: " + msg);
                AdminGUIState.waitingForGiveInput.remove(p.getUniqueId());
                return;
            }

            ItemStack item = new ItemStack(mat, 1);

            if (target instanceof Player t) {
                // The item is handed over on a later tick through the scheduler, while the
                // confirmation message is sent at once.
                Bukkit.getScheduler().runTask(plugin, () -> t.getInventory().addItem(item));
                p.sendMessage(ChatColor.GREEN + "Gave " + msg + " to " + t.getName());
            } else {
                Location loc = target.getLocation();
                // The location is captured now, so the item drops where the target stands at this
                // moment even if it moves before the task runs.
                Bukkit.getScheduler().runTask(plugin, () -> loc.getWorld().dropItemNaturally(loc, item));
                p.sendMessage(ChatColor.GREEN + "Dropped " + msg + " at target's location.");
            }

            // Clearing the flag on success means the admin's next message is treated as normal
            // chat again.
            AdminGUIState.waitingForGiveInput.remove(p.getUniqueId());
        }
    }
}
