// Stand-in for a Minecraft server running the Bukkit API: it loads the plug-in from plugin.yml,
// holds the one world, the players, bans, boss bars, scheduler and listeners, and takes typed lines from a console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * A class here, whereas Bukkit's Server is an interface that the server software implements.
 */
public class Server {
    final World world = new World();
    final List<Player> online = new ArrayList<>();
    final Map<String, Player> players = new HashMap<>();
    final BanList bans = new BanList();
    final List<BossBar> bars = new ArrayList<>();
    final BukkitScheduler scheduler = new BukkitScheduler();
    final PluginManager pluginManager = new PluginManager();
    final Thread mainThread = Thread.currentThread();
    final CommandSender console = message -> System.out.println("[console] " + ChatColor.stripColor(message));
    JavaPlugin plugin;

    /** Reads plugin.yml from the class path, creates its main class, gives it its name and commands, enables it. */
    @SuppressWarnings("unchecked")
    public void enable() throws ReflectiveOperationException {
        // Only main, name and the command names are read from plugin.yml; Bukkit also reads
        // version, depend and more, and rejects a plugin.yml without a version.
        Map<String, Object> description = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init((String) description.get("name"), ((Map<String, Object>) description.get("commands")).keySet());
        // Bukkit calls the plug-in's onLoad before onEnable; this goes straight to onEnable.
        plugin.onEnable();
    }

    /**
     * After onDisable, Bukkit also cancels the plug-in's tasks and unregisters its listeners; here
     * both stay, so a later tick still runs the scheduled tasks.
     */
    public void disable() { plugin.onDisable(); }

    /** A banned name is refused (null); a name seen before comes back as the same player, once. */
    public Player join(String name, boolean op, boolean creative) {
        if (bans.isBanned(name)) {
            System.out.println("[server] " + name + " may not join: " + bans.getReason(name));
            return null;
        }
        Player player = players.computeIfAbsent(name,
                n -> new Player(n, world.getSpawnLocation(), op, creative ? GameMode.CREATIVE : GameMode.SURVIVAL));
        if (online.contains(player)) return player;
        online.add(player);
        world.entities.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void kick(Player player, String reason) {
        System.out.println("[" + player.getName() + "] kicked: " + reason);
        online.remove(player);
        player.remove();
        bars.forEach(bar -> bar.removePlayer(player));
    }

    public List<BossBar> getBossBars(Player player) {
        return bars.stream().filter(bar -> bar.isVisible() && bar.getPlayers().contains(player)).toList();
    }

    public void tick() { scheduler.tick(); }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        Server server = new Server();
        Bukkit.setServer(server);
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.run(line.trim());
            } catch (RuntimeException e) {
                System.out.println("[server] " + e);
            }
            server.tick();
        }
        server.disable();
    }

    /** Does one console line, as the README sets out. */
    public void run(String line) {
        String[] w = line.split("\\s+");
        String verb = w.length > 1 ? w[1] : "";
        if (w[0].equals("join") && w.length > 1) {
            List<String> flags = List.of(w).subList(2, w.length);
            join(w[1], flags.contains("op"), flags.contains("creative"));
        } else if (line.startsWith("/")) {
            Bukkit.dispatchCommand(console, line.substring(1));
        } else if (w[0].endsWith(":") && w.length > 1) {
            player(w[0].substring(0, w[0].length() - 1)).chat(line.substring(w[0].length()).trim());
        } else if (w[0].equals("spawn") && verb.equals("zombie")) {
            Zombie zombie = world.spawn(w.length > 2 ? player(w[2]).getLocation() : world.getSpawnLocation(), Zombie.class);
            System.out.println("[server] spawned zombie " + zombie.getEntityId());
        } else if (w[0].equals("tick") && w.length == 2) {
            for (int i = Integer.parseInt(w[1]); i > 0; i--) tick();
        } else if (line.equals("list")) {
            list();
        } else if (verb.equals("hit") && w.length == 3) {
            pluginManager.callEvent(new EntityDamageByEntityEvent(entity(w[0]), entity(w[2])));
        } else if (verb.equals("burn") && w.length == 2) {
            EntityCombustEvent event = new EntityCombustEvent(entity(w[0]));
            pluginManager.callEvent(event);
            if (!event.isCancelled()) event.getEntity().setFireTicks(160);
        } else if (w.length == 3 && List.of("hold", "effect", "eat", "enchant", "click").contains(verb)) {
            Player p = player(w[0]);
            switch (verb) {
                case "hold" -> p.getInventory().setItemInMainHand(new ItemStack(Material.valueOf(w[2])));
                case "effect" -> p.addPotionEffect(new PotionEffect(PotionEffectType.valueOf(w[2]), 20 * 60, 0));
                case "eat" -> pluginManager.callEvent(new PlayerItemConsumeEvent(p, new ItemStack(Material.valueOf(w[2]))));
                case "enchant" -> pluginManager.callEvent(new EnchantItemEvent(p, Integer.parseInt(w[2])));
                default -> {
                    if (p.getOpenInventory() == null) throw new IllegalStateException(p.getName() + " has no chest open");
                    pluginManager.callEvent(new InventoryClickEvent(p.getOpenInventory(), p, Integer.parseInt(w[2])));
                }
            }
        } else {
            System.out.println("[server] usage: join NAME [op] [creative] | NAME: TEXT | /COMMAND | NAME hold|effect|eat|enchant|click X"
                    + " | A hit B | spawn zombie [NAME] | ID burn | tick N | list | stop");
        }
    }

    private Player player(String name) {
        return online.stream().filter(p -> p.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no player online named " + name));
    }

    private Entity entity(String idOrName) {
        if (!idOrName.matches("\\d+")) return player(idOrName);
        return world.entities.stream().filter(e -> e.getEntityId() == Integer.parseInt(idOrName)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no entity " + idOrName));
    }

    private void list() {
        for (Entity e : world.getEntities()) {
            String name = e instanceof Zombie z && z.getCustomName() != null
                    ? " \"" + ChatColor.stripColor(z.getCustomName()) + (z.isCustomNameVisible() ? "\" shown" : "\" hidden") : "";
            String player = e instanceof Player p ? " name " + p.getName() + " level " + p.getLevel() + (p.isOp() ? " op " : " ")
                    + p.getGameMode() + " hand " + p.getInventory().getItemInMainHand() + " inventory "
                    + p.getInventory().getContents() + " bars " + getBossBars(p) : "";
            System.out.println("[list] " + e.getEntityId() + " " + e.getType() + name + " health " + e.getHealth() + "/"
                    + e.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue() + " fire " + e.getFireTicks()
                    + " effects " + e.getActivePotionEffects() + player);
        }
        world.getDrops().forEach(d -> System.out.println("[list] dropped " + d.item() + " at " + d.location()));
    }
}
