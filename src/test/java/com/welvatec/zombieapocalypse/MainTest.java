/*
 * Runs the ZombieApocalypse101 plug-in end to end on a fresh Server for each test, with standard
 * output captured and the log list emptied first. Tests then dispatch commands, chat and Bukkit
 * events, and check what was printed, logged, spawned or changed. Each event helper fires its
 * event through the plug-in manager and hands it back, so a test can read the cancelled flag after
 * the listeners have run. server.tick() advances the scheduler one step, which lets waves, delayed
 * cures and given items happen.
 */
package com.welvatec.zombieapocalypse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.Event;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MainTest {
    /**
     * Static, so the handler below is attached once per class load and collects messages across
     * all tests; LOG is cleared in start() instead.
     */
    private static final Logger LOGGER = Logger.getLogger("ZombieApocalypse101");
    private static final List<String> LOG = new ArrayList<>();

    static {
        LOGGER.addHandler(new Handler() {
            // Keeps the raw message, not formatted text; the enable test strips the
            // "ZombieApocalypse101 → " prefix, so the plug-in puts that prefix inside the message
            // itself.
            @Override public void publish(LogRecord record) { LOG.add(record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    /**
     * JUnit creates a new test instance for each test method, so every test starts with an empty
     * buffer.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;
    private World world;

    @BeforeEach
    void start() throws Exception {
        LOG.clear();
        // Autoflush and UTF-8 keep the ⚠, ✔ and ❌ lines intact when printed() decodes the buffer
        // with the same charset.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        // Set before enable, because Bukkit's static calls (plug-in manager, scheduler, console)
        // all read this field; otherwise commands and listeners would be registered on the
        // previous test's server.
        Bukkit.setServer(server = new Server());
        server.enable();
        // Bukkit.getWorlds() lists exactly one world, the server's.
        world = Bukkit.getWorlds().get(0);
    }

    /**
     * Matching the text plus its newline means a line must end there: "Current: 1" will not match
     * a printed "Current: 10".
     */
    private boolean printed(String line) { return out.toString(StandardCharsets.UTF_8).contains(line + "\n"); }

    private void assertPrinted(String... lines) {
        // The expected line is the failure message, so a failing test names the line that was
        // missing.
        for (String line : lines) assertTrue(printed(line), line);
    }

    /**
     * dispatchCommand takes the first word as the label and passes the rest as arguments; there is
     * no leading slash.
     */
    private void console(String command) { Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command); }

    /**
     * Returns null if the name is banned, which the ban test relies on.
     */
    private Player join(String name) { return server.join(name, false, false); }

    /**
     * An op holding a diamond sword who chats /admin; the item-tag test shows this turns the held
     * sword into the Admin Sword.
     */
    private Player admin() {
        Player admin = server.join("Admin", true, false);
        admin.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_SWORD));
        admin.chat("/admin");
        return admin;
    }

    private Zombie zombie() { return world.spawn(world.getSpawnLocation(), Zombie.class); }

    private List<Zombie> zombies() {
        // toList gives a snapshot, so call again after more ticks or spawns.
        return world.getEntities().stream().filter(e -> e instanceof Zombie).map(e -> (Zombie) e).toList();
    }

    private <E extends Event> E call(E event) {
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    /**
     * The damager comes first; the plug-in tells a player hitting a zombie from a zombie hitting a
     * player by this order.
     */
    private EntityDamageByEntityEvent hit(Entity damager, Entity target) { return call(new EntityDamageByEntityEvent(damager, target)); }

    private InventoryClickEvent click(Player player, int slot) {
        // Clicks a slot of whatever the player has open, so a chest must already be open, for
        // example after an Admin Sword hit.
        return call(new InventoryClickEvent(player.getOpenInventory(), player, slot));
    }

    /** The wielder of the Admin Sword hits the target, then clicks that slot of the chest it opens. */
    private void adminAction(Player wielder, Entity target, int slot) {
        // The hit has to come first: it records the target and opens the chest the click acts on.
        hit(wielder, target);
        click(wielder, slot);
    }

    private void eat(Player player, Material food) { call(new PlayerItemConsumeEvent(player, new ItemStack(food))); }

    /**
     * The base value of max health, not current health; infection is detected by it going from 20
     * to 40.
     */
    private double maxHealth(Entity entity) { return entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue(); }

    private Set<String> effects(Entity entity) {
        // Each effect becomes "TYPE amplifier", such as "SPEED 1"; a set, so order does not
        // matter.
        return entity.getActivePotionEffects().stream().map(e -> e.type() + " " + e.amplifier()).collect(Collectors.toSet());
    }

    /** A zombie keeps hitting the player until the one-in-ten infection happens. */
    private void infect(Player player) {
        Zombie zombie = zombie();
        // Capped at 300 hits; at one in ten, the chance of no infection is 0.9^300, about 2e-14,
        // so the assert below practically never fails by bad luck.
        for (int i = 0; i < 300 && maxHealth(player) < 40; i++) hit(zombie, player);
        assertEquals(40, maxHealth(player));
    }

    private void assertVariant(Zombie zombie) {
        String name = ChatColor.stripColor(zombie.getCustomName());
        // Expected effects for each variant name; amplifier 1 is level II, and Venom carries no
        // effect of its own.
        Map<String, Set<String>> variants = Map.of("Swifty", Set.of("SPEED 1"), "Tank", Set.of("DAMAGE_RESISTANCE 1"),
                "Brute", Set.of("INCREASE_DAMAGE 0"), "Venom", Set.of(), "Inferno", Set.of("FIRE_RESISTANCE 0"));
        // A name not among the keys gives null from get and fails the comparison; a null name
        // makes Map.of's get throw, which fails the test too.
        assertEquals(variants.get(name), effects(zombie), name);
        // Tank alone has 40 max health; the next line checks that every variant spawns at full
        // health.
        assertEquals(name.equals("Tank") ? 40 : 20, maxHealth(zombie), name);
        assertEquals(maxHealth(zombie), zombie.getHealth(), name);
        assertTrue(zombie.isCustomNameVisible());
    }

    @Test
    void enableRegistersCommandsAndDisableEndsApocalypseAndHidesBars() {
        // enable must log exactly these six lines, in this order, with the shared prefix removed.
        assertEquals(List.of("Loading...", "/level command registered", "/apocalypse command registered",
                "/admin command registered", "Listeners registered", "Ready!"),
                LOG.stream().map(line -> line.replace("ZombieApocalypse101 → ", "")).toList());
        Player alice = join("Alice");
        // Infected before the apocalypse starts, so disable() is shown both to end the apocalypse
        // and to reset max health and the infection bar.
        infect(alice);
        console("apocalypse start");
        server.disable();
        assertPrinted("[broadcast] ✔ The Apocalypse has ended!");
        assertEquals(List.of(), server.getBossBars(alice));
        assertEquals(20, maxHealth(alice));
        // The last log line is checked with its prefix kept.
        assertEquals("ZombieApocalypse101 → Disabled", LOG.get(LOG.size() - 1));
    }

    @Test
    void levelShowsThePlayersLevel() {
        Player alice = join("Alice");
        alice.setLevel(3);
        alice.chat("/level");
        assertPrinted("[Alice] Your current level is: 3");
    }

    @Test
    void commandsRefuseTheConsoleAndBadArguments() {
        console("level");
        console("admin");
        console("apocalypse");
        console("apocalypse begin");
        // The level and admin commands word their refusals differently; both lines must be
        // present.
        assertPrinted("[console] Only players can use this command.",
                "[console] Players only.",
                "[console] Usage: /apocalypse <start|stop|status>",
                "[console] Unknown subcommand. Usage: /apocalypse <start|stop|status>");
        join("Alice").chat("/admin");
        assertPrinted("[Alice] You must be OP to use this.");
        server.join("Op", true, false).chat("/admin");
        assertPrinted("[Op] Hold an item first.");
    }

    @Test
    void apocalypseSpawnsWavesUntilStoppedThenGivesDiamonds() {
        Player alice = join("Alice");
        console("apocalypse start");
        // The second start must not add a second wave schedule: the first tick below brings 5
        // zombies, not 10.
        console("apocalypse start");
        assertPrinted("[broadcast] ⚠ The Apocalypse is coming! Zombies are swarming!");
        // Nothing spawns until the scheduler runs.
        assertTrue(zombies().isEmpty());
        server.tick();
        assertEquals(5, zombies().size());
        for (Zombie zombie : zombies()) {
            // Each zombie must land within 5 blocks of x = 0 and z = 0 on both axes.
            assertTrue(Math.abs(zombie.getLocation().getX()) <= 5 && Math.abs(zombie.getLocation().getZ()) <= 5);
            assertVariant(zombie);
        }
        // Ticks 2 to 100 add nothing, and tick 101 adds the next 5, so waves come every 100 ticks,
        // starting on the first tick.
        for (int i = 0; i < 99; i++) server.tick();
        assertEquals(5, zombies().size());
        server.tick();
        assertEquals(10, zombies().size());
        console("apocalypse status");
        assertPrinted("[console] Apocalypse active: true");
        console("apocalypse stop");
        assertPrinted("[broadcast] ✔ The Apocalypse has ended!", "[Alice] You received a collectible!");
        // After stop, no waves come for 300 ticks, but the zombies already spawned stay.
        for (int i = 0; i < 300; i++) server.tick();
        assertEquals(10, zombies().size());
        // A second stop must not give the reward again: the inventory below holds exactly one
        // stack of one diamond.
        console("apocalypse stop");
        ItemStack reward = alice.getInventory().getContents().get(0);
        assertEquals(List.of(Material.DIAMOND, 1, 1), List.of(reward.getType(), reward.getAmount(), alice.getInventory().getContents().size()));
        console("apocalypse status");
        assertPrinted("[console] Apocalypse active: false");
    }

    @Test
    void aSpawnedZombieGetsOneVariant() {
        assertVariant(zombie());
    }

    @Test
    void zombiesBurnOnlyWhileNoApocalypse() {
        Zombie zombie = zombie();
        // Outside an apocalypse, burning is left to happen; once it starts, the combust event is
        // cancelled.
        assertFalse(call(new EntityCombustEvent(zombie)).isCancelled());
        console("apocalypse start");
        assertTrue(call(new EntityCombustEvent(zombie)).isCancelled());
    }

    @Test
    void hittingAZombieGivesALevelUnlessInfected() {
        Player alice = join("Alice");
        Zombie zombie = zombie();
        // The first hit on a zombie counts and raises Alice from level 0 to level 1.
        assertFalse(hit(alice, zombie).isCancelled());
        assertPrinted("[Alice] You gained a level! Current: 1");
        infect(alice);
        // Once infected, her hit is cancelled and her level stays at 1.
        assertTrue(hit(alice, zombie).isCancelled());
        assertEquals(1, alice.getLevel());
        assertPrinted("[Alice] You cannot harm zombies while infected.");
    }

    @Test
    void zombieHitsPoisonBurnAndInfect() {
        Player alice = join("Alice");
        Zombie venom = zombie();
        // Renaming chooses the variant that the next hit is judged by.
        venom.setCustomName(ChatColor.DARK_PURPLE + "Venom");
        hit(venom, alice);
        assertTrue(alice.getActivePotionEffects().contains(new PotionEffect(PotionEffectType.POISON, 100, 0)));
        Zombie inferno = zombie();
        inferno.setCustomName(ChatColor.GOLD + "Inferno");
        hit(inferno, alice);
        assertEquals(100, alice.getFireTicks());
        infect(alice);
        // Only the infection buff lasts 1200 ticks, so this filter leaves out the 100-tick poison
        // and should find exactly one of the four buff types.
        List<PotionEffect> buffs = alice.getActivePotionEffects().stream().filter(e -> e.duration() == 1200).toList();
        assertEquals(1, buffs.size());
        assertTrue(Set.of(PotionEffectType.INCREASE_DAMAGE, PotionEffectType.SPEED, PotionEffectType.REGENERATION,
                PotionEffectType.DAMAGE_RESISTANCE).contains(buffs.get(0).type()));
        assertPrinted("[Alice] ❌ You are now infected!");
        // The text of the list of visible bars must show a single Infection bar.
        assertEquals("[Infection RED 1.0]", server.getBossBars(alice).toString());
    }

    @Test
    void goldenAppleCuresOnlyAnInfectedPlayerWithWeakness() {
        Player alice = join("Alice");
        Player bob = join("Bob");
        Player carol = join("Carol");
        infect(alice);
        infect(bob);
        // Alice is infected and weak, Bob is only infected and Carol is only weak, so only Alice
        // meets both conditions for the cure.
        for (Player p : List.of(alice, carol)) p.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 1200, 0));
        alice.setHealth(35);
        // A diamond is not a cure: after a tick, Alice still has 40 max health.
        eat(alice, Material.DIAMOND);
        server.tick();
        assertEquals(40, maxHealth(alice));
        for (Player p : List.of(alice, bob, carol)) eat(p, Material.GOLDEN_APPLE);
        // The cure is not immediate: max health is still 40 right after eating and drops only on
        // the next tick.
        assertEquals(40, maxHealth(alice));
        server.tick();
        // Alice's health of 35 is brought down to the new maximum of 20; Bob, without weakness,
        // keeps 40.
        assertEquals(List.of(20.0, 20.0, 40.0), List.of(maxHealth(alice), alice.getHealth(), maxHealth(bob)));
        assertPrinted("[Alice] ✔ You have been cured!");
        // Carol ate the apple too but was never infected, so no cure message is printed for her.
        assertFalse(printed("[Carol] ✔ You have been cured!"));
        assertEquals(List.of(), server.getBossBars(alice));
    }

    @Test
    void enchantingTakesLevelsDownToZero() {
        Player alice = join("Alice");
        alice.setLevel(5);
        // The cost is taken from the level: 5 - 3 = 2.
        call(new EnchantItemEvent(alice, 3));
        assertPrinted("[Alice] You used 3 levels to enchant. Remaining: 2");
        // Costing 30 with only 2 levels leaves 0, not a negative level.
        call(new EnchantItemEvent(alice, 30));
        assertEquals(0, alice.getLevel());
    }

    @Test
    void joinShowsTheLevelAndTheInfectionBarAgain() {
        Player alice = join("Alice");
        assertPrinted("[Alice] Your current level: 0");
        infect(alice);
        alice.kickPlayer("bye");
        // A kicked player keeps no visible bar.
        assertEquals(List.of(), server.getBossBars(alice));
        // Rejoining returns the same player object, and the join handler shows the infection bar
        // again.
        assertSame(alice, join("Alice"));
        assertEquals(1, server.getBossBars(alice).size());
    }

    @Test
    void adminTurnsTheHeldItemIntoTheTaggedAdminSword() {
        ItemMeta meta = admin().getInventory().getItemInMainHand().getItemMeta();
        assertEquals("Admin Sword", ChatColor.stripColor(meta.getDisplayName()));
        // The sword is marked by an integer stored under Main.ADMIN_SWORD_KEY in its persistent
        // data, not only by its name.
        assertTrue(meta.getPersistentDataContainer().has(Main.ADMIN_SWORD_KEY, PersistentDataType.INTEGER));
    }

    @Test
    void adminSwordHitOpensAdminActions() {
        Player admin = admin();
        // The sword's hit is cancelled, so the target takes no damage; instead a 27-slot Admin
        // Actions chest opens.
        assertTrue(hit(admin, zombie()).isCancelled());
        Inventory chest = admin.getOpenInventory().getTopInventory();
        assertEquals("Admin Actions", admin.getOpenInventory().getTitle());
        assertEquals(27, chest.getSize());
        // Slots 10 to 16 map to actions in this order, which the later tests use: 10 Kill, 11
        // Kick, 12 Ban, 13 Give Item, 14 Troll, 15 Kill All of This Type, 16 Undo Last Ban.
        assertEquals(List.of("Kill", "Kick", "Ban", "Give Item", "Troll", "Kill All of This Type", "Undo Last Ban"),
                IntStream.rangeClosed(10, 16).mapToObj(i -> ChatColor.stripColor(chest.getItem(i).getItemMeta().getDisplayName())).toList());
        // A click is cancelled even on an empty slot, so nothing can be taken from the chest.
        assertTrue(click(admin, 0).isCancelled());
    }

    @Test
    void adminSwordRefusesOpAndCreativeAndAChestWithNoTarget() {
        Player admin = admin();
        // Op and creative targets are both refused without opening a chest.
        for (Player target : List.of(server.join("Op", true, false), server.join("Maker", false, true))) {
            assertTrue(hit(admin, target).isCancelled());
            assertNull(admin.getOpenInventory());
        }
        assertPrinted("[Admin] You cannot use the Admin Sword on OP/Creative players.");
        Player wielder = join("Wielder");
        // A non-op holding the tagged sword only hits normally: the hit goes through and no chest
        // opens.
        wielder.getInventory().setItemInMainHand(admin.getInventory().getItemInMainHand());
        assertFalse(hit(wielder, join("Alice")).isCancelled());
        assertNull(wielder.getOpenInventory());
        hit(admin, zombie());
        Player other = join("Other");
        // Other views the admin's chest but never hit anything, so no target is recorded for
        // Other; the click is refused and the chest closes.
        other.openInventory(admin.getOpenInventory().getTopInventory());
        assertTrue(click(other, 10).isCancelled());
        assertPrinted("[Other] No target found.");
        assertNull(other.getOpenInventory());
    }

    @Test
    void killRemovesAZombieOrKillsAPlayerAndKickOnlyKicksPlayers() {
        Player admin = admin();
        Player alice = join("Alice");
        Zombie zombie = zombie();
        adminAction(admin, zombie, 10);
        assertFalse(world.getEntities().contains(zombie));
        adminAction(admin, alice, 10);
        // Kill leaves a player in the world at 0 health, while the zombie above is removed
        // outright.
        assertEquals(0, alice.getHealth());
        assertTrue(world.getEntities().contains(alice));
        adminAction(admin, alice, 11);
        assertFalse(Bukkit.getOnlinePlayers().contains(alice));
        zombie = zombie();
        // Kick refuses a zombie, which stays in the world.
        adminAction(admin, zombie, 11);
        assertPrinted("[Admin] Kick only works on players.");
        assertTrue(world.getEntities().contains(zombie));
    }

    @Test
    void banIsConfirmedAndUndone() {
        Player admin = admin();
        Player alice = join("Alice");
        Zombie zombie = zombie();
        BanList bans = Bukkit.getBanList(BanList.Type.NAME);
        adminAction(admin, alice, 12);
        // Ban first opens a 9-slot confirmation chest; slot 5 cancels and slot 3 confirms.
        assertEquals(List.of("Confirm Ban", 9), List.of(admin.getOpenInventory().getTitle(), admin.getOpenInventory().getTopInventory().getSize()));
        click(admin, 5);
        assertPrinted("[Admin] Ban cancelled.");
        assertFalse(bans.isBanned("Alice"));
        adminAction(admin, alice, 12);
        click(admin, 3);
        assertTrue(bans.isBanned("Alice"));
        assertPrinted("[Alice] kicked: You have been banned.");
        // A banned name cannot join.
        assertNull(join("Alice"));
        // Undo only needs some target to open the chest, so a zombie is hit; it pardons the last
        // ban and lets Alice rejoin as the same object.
        adminAction(admin, zombie, 16);
        assertSame(alice, join("Alice"));
        // With no ban left to undo, a second undo only reports that.
        adminAction(admin, zombie, 16);
        assertPrinted("[Admin] No recent ban to undo.");
        adminAction(admin, zombie, 12);
        assertPrinted("[Admin] Ban only works on players.");
    }

    @Test
    void giveItemTakesAnIdFromChat() {
        Player admin = admin();
        Player alice = join("Alice");
        Zombie zombie = zombie();
        adminAction(admin, alice, 13);
        // The next chat line after choosing Give Item is taken as the item id and not broadcast;
        // the item arrives only on the next tick.
        admin.chat("diamond");
        assertFalse(printed("[broadcast] <Admin> diamond"));
        assertTrue(alice.getInventory().getContents().isEmpty());
        server.tick();
        assertEquals(Material.DIAMOND, alice.getInventory().getContents().get(0).getType());
        // With a zombie as target, the item is dropped at the zombie's location instead.
        adminAction(admin, zombie, 13);
        admin.chat("diamond_sword");
        server.tick();
        World.Drop drop = world.getDrops().get(0);
        assertEquals(List.of(Material.DIAMOND_SWORD, zombie.getLocation()), List.of(drop.item().getType(), drop.location()));
        adminAction(admin, zombie, 13);
        admin.chat("stone");
        // An id with no matching Material is refused and echoed in upper case.
        assertPrinted("[Admin] Invalid item ID: STONE");
    }

    @Test
    void trollPicksOneOfThreeForPlayersAndSetsOthersOnFire() {
        Player admin = admin();
        Player alice = join("Alice");
        Zombie zombie = zombie();
        adminAction(admin, alice, 14);
        // One of three outcomes: nausea, slowness at amplifier 1, or 200 ticks of fire with no
        // effect; each is written as the effect list, then the fire ticks.
        Set<String> trolls = Set.of("[CONFUSION 0] 0", "[SLOW 1] 0", "[] 200");
        assertTrue(trolls.contains(effects(alice).stream().toList() + " " + alice.getFireTicks()), effects(alice).toString());
        // Whatever effect is chosen lasts 200 ticks.
        alice.getActivePotionEffects().forEach(e -> assertEquals(200, e.duration()));
        adminAction(admin, zombie, 14);
        // A non-player target is always set on fire for 200 ticks.
        assertEquals(200, zombie.getFireTicks());
    }

    @Test
    void killAllOfThisTypeRemovesZombiesOrKillsOrdinaryPlayers() {
        Player admin = admin();
        Player alice = join("Alice");
        Player op = server.join("Op", true, false);
        Player maker = server.join("Maker", false, true);
        Zombie zombie = zombie();
        // A second zombie shows that every zombie goes, not just the one hit: the count is 2.
        zombie();
        adminAction(admin, zombie, 15);
        assertTrue(zombies().isEmpty());
        assertPrinted("[Admin] Killed 2 entities of type ZOMBIE.");
        adminAction(admin, alice, 15);
        // With a player target, only ordinary players die; Op, Maker and the admin, who is op,
        // keep 20 health, and the count is 1.
        assertEquals(List.of(0.0, 20.0, 20.0, 20.0), List.of(alice.getHealth(), op.getHealth(), maker.getHealth(), admin.getHealth()));
        assertPrinted("[Admin] Killed 1 non-OP, non-creative players.");
    }
}
