// Stand-in for the Bukkit server (the host can't be had here): loads the plug-ins that plugin.yml names,
// hands them players' commands and walks, runs their tasks as ticks pass, and holds worlds and players.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File pluginsFolder;
	/** Where the chat that players receive is printed, if anywhere. */
	public PrintStream out;
	public final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, World> worlds = new HashMap<>();
	private final Map<String, Player> players = new HashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();

	public Server(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
		Bukkit.server = this;
	}

	/** Creates and enables the main class of each plugin.yml on the classpath, with plugins/<name>/ as its data folder. */
	public void enablePlugins() throws Exception {
		Enumeration<URL> files = getClass().getClassLoader().getResources("plugin.yml");
		while (files.hasMoreElements()) {
			try (InputStream in = files.nextElement().openStream()) {
				PluginDescriptionFile description = new PluginDescriptionFile(new Yaml().load(in));
				JavaPlugin plugin = (JavaPlugin) Class.forName(description.main).getDeclaredConstructor().newInstance();
				plugin.init(this, description, new File(pluginsFolder, description.getName()));
				plugins.add(plugin);
				plugin.onEnable();
			}
		}
	}

	/** Hands a line such as "/regiontp list" to the plug-in that declares its command. */
	public void dispatch(CommandSender sender, String line) {
		String[] words = line.substring(1).split(" +");
		String label = words[0].toLowerCase();
		for (JavaPlugin plugin : plugins)
			if (plugin.getDescription().commands.contains(label)) {
				plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		sender.sendMessage("Unknown command");
	}

	public void move(Player player, Location to) throws ReflectiveOperationException {
		player.teleport(to);
		pluginManager.callEvent(new PlayerMoveEvent(player));
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++)
			scheduler.tick();
	}

	/** The world of that name, which comes into being when first named. */
	public World world(String name) {
		return worlds.computeIfAbsent(name, World::new);
	}

	/** The player comes online at 0 64 0 in world "world". */
	public Player join(String name, boolean op, String... permissions) {
		Player player = new Player(name, new Location(world("world"), 0, 64, 0, 0, 0), op, Set.of(permissions));
		players.put(name, player);
		return player;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public Player getPlayer(String name) {
		return players.get(name);
	}
}
