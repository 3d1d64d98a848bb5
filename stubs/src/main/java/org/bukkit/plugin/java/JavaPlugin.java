// Stand-in for the Bukkit API: a plug-in's main class, named and given its commands by the server.
package org.bukkit.plugin.java;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Logger logger;

    public void init(String name, Collection<String> commandNames) {
        logger = Logger.getLogger(name);
        commandNames.forEach(command -> commands.put(command, new PluginCommand()));
    }

    public Logger getLogger() { return logger; }

    /** The command of that name in plugin.yml, or null. */
    public PluginCommand getCommand(String name) { return commands.get(name); }

    public void onEnable() {}

    public void onDisable() {}
}
