/*
 * Keeps one teleport point per WorldGuard region in config.yml under Regions.<name> (keys x, y, z,
 * a for yaw, b for pitch, w for world) and handles the /regiontp command that reads and edits
 * them. onEnable writes defaults, registers a RegionListener and caches the region names in
 * regions and the blocked names in disallowedRegions. The settp, deltp and reload branches change
 * or reread the config and then refresh those caches, because RegionListener iterates regions on
 * player movement. PermissionChecker reads the static PermissionsEnabled flag set here.
 */
package com.evnonia.regiontp;

import com.sk89q.worldguard.bukkit.WGBukkit;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.Configuration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	/**
	 * Top-level key names under Regions, replaced by getRegionsFromConfig and delRegion; null when
	 * Regions is not a configuration section.
	 */
	public Set<String> regions;
	/**
	 * Names from the DisallowedRegions list; addRegion refuses any name in it.
	 */
	public List<String> disallowedRegions;

	public static int dashLen;
	public static Main plugin;
	/**
	 * Loaded from Config.use_permissions at enable and on reload; while false, CheckPermission
	 * allows every node.
	 */
	public static boolean PermissionsEnabled;
	public static Configuration config;
	public static long refreshRate;

	/**
	 * Registers each given listener against the given plugin, in argument order.
	 */
	public static void registerEvents(Plugin plugin, Listener... listeners) {
		for (Listener listener : listeners) {
			Bukkit.getServer().getPluginManager().registerEvents(listener, plugin);
		}
	}

	@Override
	public void onEnable() {
		// Save a copy of the default config.yml if one is not there

		getConfig().addDefault("Regions", "");
		// copyDefaults lets the saveConfig call below write the Regions default into config.yml
		// when that key is missing.
		getConfig().options().copyDefaults(true);

		this.saveConfig();
		// Constructing the listener also resets its list of players who opted out of teleports.
		Bukkit.getPluginManager().registerEvents(new RegionListener(this), this);

		getRegionsFromConfig();
		PermissionsEnabled = getConfig().getBoolean("Config.use_permissions");
	}

	/**
	 * The option is appended straight after the region name, so callers pass the leading dot
	 * themselves, e.g. option ".w" and region "spawn" give the key Regions.spawn.w; nothing is
	 * written to disk until saveConfig.
	 */
	public void setRGValueString(String option, String region, String value) {
		this.getConfig().set("Regions." + region + option, value.toString());
	}

	public void setRGValueFloat(String option, String region, float value) {
		this.getConfig().set("Regions." + region + option, value);
	}

	/**
	 * Get the full name of the plugin
	 * @return Plugin Name
	 */
	public String Name() {
		return this.getDescription().getName();
	}

	/**
	 * Returns a full header line for the plugin
	 * 
	 * @return Header line text
	 */
	public String Header() {
		// Full-width title line for the main help page; preHeader below drops the trailing dashes
		// so subpages can append " - name".
		return ChatColor.RED + "---------------------- " + ChatColor.GRAY + this.Name() + ChatColor.RED + " ----------------------";
	}

	/**
	 * Returns the beginning of a header line for the plugin
	 * 
	 * @return Header line text
	 */
	public String preHeader() {
		return ChatColor.RED + "---------------------- " + ChatColor.GRAY + this.Name();
	}

	/**
	 * Handles the /regiontp command
	 * 
	 * @param sender
	 *            (Player or Console) sending the command
	 * @param command
	 *            (regiontp) command
	 * @param label
	 *            Full command label
	 * @param args
	 *            Arguments of the command
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

		// Every path ends by returning true, so Bukkit never prints the usage text, and a failed
		// permission check ends the command with no message.
		if (command.getName().equalsIgnoreCase("regiontp")) {
			Player p = sender instanceof Player ? (Player) sender : null;

			// A bare /regiontp is handled as /regiontp help.
			if (args.length <= 0) {
				args = new String[] { "help" };
			}

			// HELP
			if (args.length > 0 && args[0].equalsIgnoreCase("help")) {
				// Detailed help exists for toggle, test, settp and reload only; other names, such
				// as list or deltp, get the "No command found" reply.
				if (args.length > 1) {
					if (args[1].equalsIgnoreCase("toggle")) {
						sender.sendMessage("");
						sender.sendMessage(preHeader() + " - toggle");
						sender.sendMessage(ChatColor.DARK_AQUA + "-" + ChatColor.GRAY + " /regiontp " + ChatColor.RED + "toggle " + ChatColor.GRAY
								+ "<-- toggle ability to enter region");
					} else if (args[1].equalsIgnoreCase("test")) {
						sender.sendMessage("");
						sender.sendMessage(preHeader() + " - test");
						sender.sendMessage(ChatColor.DARK_AQUA + "-" + ChatColor.GRAY + " /regiontp " + ChatColor.RED + "test " + ChatColor.GRAY
								+ "<-- test teleportation location");
					} else if (args[1].equalsIgnoreCase("settp")) {
						sender.sendMessage("");
						sender.sendMessage(preHeader() + " - settp");
						sender.sendMessage(ChatColor.DARK_AQUA + "-" + ChatColor.GRAY + " /regiontp " + ChatColor.RED + "settp " + ChatColor.GOLD
								+ "<regionname> " + ChatColor.GRAY + "<-- set teleportation location");
					} else if (args[1].equalsIgnoreCase("reload")) {
						sender.sendMessage("");
						sender.sendMessage(preHeader() + " - reload");
						sender.sendMessage(ChatColor.DARK_AQUA + "-" + ChatColor.GRAY + " /regiontp " + ChatColor.RED + "reload " + ChatColor.GRAY
								+ "<-- reload the config");
					} else {
						sender.sendMessage("");
						sender.sendMessage(ChatColor.RED + "No command found by that name");
					}
				} else {
					sender.sendMessage("");
					sender.sendMessage(Header());
					sender.sendMessage(ChatColor.GRAY + "Type " + ChatColor.DARK_AQUA + "/regiontp help <command>" + ChatColor.GRAY
							+ " for more info on that command");
					sender.sendMessage(ChatColor.DARK_AQUA + "-" + ChatColor.GRAY + " /regiontp " + ChatColor.RED + "list " + ChatColor.GOLD
							+ "[disallowedregions|monitored] " + ChatColor.GRAY + "<-- list all monitored regions");
					sender.sendMessage(ChatColor.DARK_AQUA + "-" + ChatColor.GRAY + " /regiontp " + ChatColor.RED + "toggle " + ChatColor.GOLD
							+ "<player> " + ChatColor.GRAY + "<-- toggle ability to enter region");
					sender.sendMessage(ChatColor.DARK_AQUA + "-" + ChatColor.GRAY + " /regiontp " + ChatColor.RED + "settp " + ChatColor.GOLD
							+ "<regionname> " + ChatColor.GRAY + "<-- set teleportation location");
					sender.sendMessage(ChatColor.DARK_AQUA + "-" + ChatColor.GRAY + " /regiontp " + ChatColor.RED + "deltp " + ChatColor.GOLD
							+ "<regionname> " + ChatColor.GRAY + "<-- remove teleportation location");
					sender.sendMessage(ChatColor.DARK_AQUA + "-" + ChatColor.GRAY + " /regiontp " + ChatColor.RED + "test " + ChatColor.GOLD + "<regionname> "
							+ ChatColor.GRAY + "<-- test teleportation location");
					sender.sendMessage(ChatColor.DARK_AQUA + "-" + ChatColor.GRAY + " /regiontp " + ChatColor.RED + "reload " + ChatColor.GRAY
							+ "<-- reload the config");
				}
			}

			// The other commands act for a player
			else if (p == null) {
				// Help is matched before this check so the console can still read it; every branch
				// below uses p's location or sends messages to p.
				sender.sendMessage(ChatColor.GRAY + "This command can only be run by a player.");
			}

			// RELOAD CONFIG FILE
			else if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
				// reloadConfig rereads config.yml from disk, dropping unsaved in-memory changes,
				// so both caches and the permission flag are rebuilt before the lists are echoed.
				if (PermissionChecker.CheckPermission(p, "regiontp.reload")) {
					this.reloadConfig();
					getRegionsFromConfig();
					PermissionsEnabled = getConfig().getBoolean("Config.use_permissions");

					if (this.regions != null) {
						sender.sendMessage(ChatColor.GRAY + "[RegionTP] Monitoring these WG regions");
						for (String s : this.regions) {
							p.getPlayer().sendMessage(
									ChatColor.DARK_AQUA + "- " + ChatColor.GRAY + this.getConfig().getString("Regions." + s + ".w") + "." + ChatColor.GOLD
											+ s);
						}
					} else {
						sender.sendMessage(ChatColor.GRAY + "[RegionTP] Is not monitoring any WG regions");
					}

					if (this.disallowedRegions != null) {
						sender.sendMessage(ChatColor.GRAY + "[RegionTP] Disallowing these WG regions");
						for (String s : this.disallowedRegions) {
							p.getPlayer().sendMessage(ChatColor.DARK_AQUA + "- " + ChatColor.GOLD + s);
						}
					} else {
						sender.sendMessage(ChatColor.GRAY + "[RegionTP] Is not Disallowing any WG regions");
					}

					sender.sendMessage(ChatColor.GRAY + "[RegionTP] Reload Complete");
					return true;
				}
			}

			// TEST TELEPORT
			else if (args.length > 0 && args[0].equalsIgnoreCase("test")) {
				if (PermissionChecker.CheckPermission(p, "regiontp.test")) {
					if (args.length > 1) {

						// Only the Regions.<name> path is checked; the coordinate reads below
						// assume addRegion wrote all six keys.
						if (!this.getConfig().contains("Regions." + args[1])) {
							// No Region with supplied name
							sender.sendMessage(ChatColor.GRAY + "The supplied region does not have a teleport setup.");

						} else {
							// Teleport player to region.
							// get values stored in config
							String w = this.getConfig().get("Regions." + args[1] + ".w").toString();
							// addRegion stores whole numbers and floats, and they are read back as
							// strings and parsed, e.g. a stored x of 10 reads as "10" and becomes
							// 10.0f; a holds yaw and b holds pitch.
							float desX = Float.valueOf(this.getConfig().getString("Regions." + args[1] + ".x"));
							float desY = Float.valueOf(this.getConfig().getString("Regions." + args[1] + ".y"));
							float desZ = Float.valueOf(this.getConfig().getString("Regions." + args[1] + ".z"));
							float desA = Float.valueOf(this.getConfig().getString("Regions." + args[1] + ".a"));
							float desB = Float.valueOf(this.getConfig().getString("Regions." + args[1] + ".b"));

							Location loc = new Location(getServer().getWorld(w), desX, desY, desZ, desA, desB);

							// teleport player
							p.getPlayer().teleport(loc);

							sender.sendMessage(ChatColor.GRAY + "You were teleported to " + ChatColor.GOLD + args[1]);
						}
					} else {
						sender.sendMessage(ChatColor.DARK_AQUA + "-" + ChatColor.GRAY + " /regiontp " + ChatColor.RED + "test " + ChatColor.GOLD
								+ "<regionname> " + ChatColor.GRAY + "<-- test teleportation location");
					}
					return true;
				}
			}

			// LIST ALL REGION SETTINGS
			else if (args.length > 0 && args[0].equalsIgnoreCase("list")) {
				if (PermissionChecker.CheckPermission(p, "regiontp.list")) {
					// Any second argument starting with lower-case "d", such as "d" or
					// "disallowedregions", lists blocked names; the test is case-sensitive, so "D"
					// or any other word lists monitored regions.
					if ((args.length > 1) && (args[1].startsWith("d"))) {
						if (this.disallowedRegions != null) {
							sender.sendMessage(ChatColor.GRAY + "There are currently " + ChatColor.GOLD + this.disallowedRegions.size() + ChatColor.GRAY
									+ " regions disallowed.");
							for (String key : this.disallowedRegions) {
								sender.sendMessage(ChatColor.DARK_AQUA + "- " + ChatColor.GOLD + key);
							}
						} else
							sender.sendMessage(ChatColor.GRAY + "There are currently " + ChatColor.GOLD + "0" + ChatColor.GRAY + " regions disallowed.");
					} else {
						if (this.regions != null) {
							sender.sendMessage(ChatColor.GRAY + "There are currently " + ChatColor.GOLD + this.regions.size() + ChatColor.GRAY
									+ " regions monitored.");
							for (String key : this.regions) {
								sender.sendMessage(ChatColor.DARK_AQUA + "- " + ChatColor.GRAY + this.getConfig().getString("Regions." + key + ".w") + "."
										+ ChatColor.GOLD + key);
							}
						} else
							sender.sendMessage(ChatColor.GRAY + "There are currently " + ChatColor.GOLD + "0" + ChatColor.GRAY + " regions monitored.");
					}
					return true;
				}
			}

			// Toggle teleporting for a player
			else if (args.length > 0 && args[0].equalsIgnoreCase("toggle")) {
				if (PermissionChecker.CheckPermission(p, "regiontp.toggle")) {
					Player t;
					// The named player becomes the target only when online, valid and the sender
					// also holds regiontp.toggle.others; otherwise the sender is toggled without
					// being told why.
					if (args.length > 1 && getServer().getPlayer(args[1]) != null && getServer().getPlayer(args[1]).isValid()
							&& PermissionChecker.CheckPermission(p, "regiontp.toggle.others"))
						t = getServer().getPlayer(args[1]);
					else
						t = p;

					// tglUsr reports the new state to the target, not to the sender.
					RegionListener.tglUsr(t);
				}
			}

			// ADD A REGION
			else if (args.length > 0 && args[0].equalsIgnoreCase("settp")) {
				if (PermissionChecker.CheckPermission(p, "regiontp.settp")) {

					// Block coordinates round down, e.g. x = 10.7 is stored as 10 and x = -0.3 as
					// -1, while yaw and pitch keep their exact values.
					int x = p.getLocation().getBlockX();
					int y = p.getLocation().getBlockY();
					int z = p.getLocation().getBlockZ();
					float yaw = p.getLocation().getYaw();
					float pitch = p.getLocation().getPitch();
					String w = p.getLocation().getWorld().getName();

					if (args.length > 1) {
						// A third argument names the world that holds the WorldGuard region;
						// addRegion checks that world again.
						if (args.length >= 3) {
							if (Bukkit.getWorld(args[2]) != null) {
								addRegion(x, y, z, yaw, pitch, args[2], args[1], p);
							} else {
								sender.sendMessage(ChatColor.GRAY + "You must specify the world containing the region to monitor.");
								sender.sendMessage(ChatColor.DARK_AQUA + "-" + ChatColor.GRAY + " /regiontp " + ChatColor.RED + "settp " + ChatColor.GOLD
										+ "<regionname> <WG_Region_World>" + ChatColor.GRAY + "<-- set teleportation location");
							}
						} else {
							addRegion(x, y, z, yaw, pitch, w, args[1], p);
						}
					} else {
						sender.sendMessage(ChatColor.GRAY + "You must specify a valid WorldGuard Region name.");
						sender.sendMessage(ChatColor.GRAY + "Use " + ChatColor.RED + "/region list" + ChatColor.GRAY + " for a list of choices.");
						sender.sendMessage(ChatColor.DARK_AQUA + "-" + ChatColor.GRAY + " /regiontp " + ChatColor.RED + "settp " + ChatColor.GOLD
								+ "<regionname> <world>" + ChatColor.GRAY + "<-- set teleportation location");
					}
				}
			}

			// rm monitored region
			else if (args.length > 0 && args[0].equalsIgnoreCase("deltp")
					&& PermissionChecker.CheckPermission(p, "regiontp.deltp")) {
				// Only names in the cached regions set can be removed; when the deltp permission
				// check fails, the whole branch is skipped silently.
				if (args.length > 1 && this.regions != null && this.regions.contains(args[1])) {
					delRegion(args[1]);
					sender.sendMessage(ChatColor.GOLD + args[1] + ChatColor.GRAY + " was removed.");
				} else {
					sender.sendMessage(ChatColor.GRAY + "You must specify a monitored WorldGuard Region name.");
					sender.sendMessage(ChatColor.GRAY + "Use " + ChatColor.RED + "/regiontp list" + ChatColor.GRAY + " for a list of choices.");
					sender.sendMessage(ChatColor.DARK_AQUA + "-" + ChatColor.GRAY + " /regiontp " + ChatColor.RED + "deltp " + ChatColor.GOLD + "<regionname> "
							+ ChatColor.GRAY + "<-- remove teleportation location");
				}
			}
		}
		return true;
	}

	/**
	 * get Regions from config.
	 */
	private void getRegionsFromConfig() {
		// Both counts stay 0 in the log line when their config entries are absent.
		int monitoredCount = 0;
		int disallowedCount = 0;

		// When Regions is not a section, such as the empty-string default set in onEnable, regions
		// becomes null, which the list and reload branches report as zero regions.
		if (this.getConfig().getConfigurationSection("Regions") != null) {
			// getKeys(false) returns only the direct children, which are the region names, not
			// their x, y and other keys.
			this.regions = this.getConfig().getConfigurationSection("Regions").getKeys(false);
			monitoredCount = this.regions.size();
		} else {
			this.regions = null;
		}

		if (this.getConfig().getStringList("DisallowedRegions") != null) {
			this.disallowedRegions = this.getConfig().getStringList("DisallowedRegions");
			disallowedCount = this.disallowedRegions.size();
		}

		getLogger().info("RgTP loaded " + monitoredCount + " monitored and " + disallowedCount + " disallowed regions");
	}

	/**
	 * Function to add a monitored region
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @param yaw
	 * @param pitch
	 * @param world
	 * @param region
	 * @param p
	 *            (player that ran command)
	 */
	public void addRegion(int x, int y, int z, float yaw, float pitch, String world, String region, Player p) {

		ProtectedRegion wgRegion;

		// Checks run in this order: the world exists, the name is not disallowed, the WorldGuard
		// region exists in that world, and the player's block lies outside it.
		if (Bukkit.getWorld(world) != null) {

			if (disallowedRegions.contains(region)) {
				p.getPlayer().sendMessage(ChatColor.GRAY + "You entered a unallowed WorldGuard Region name.");
				p.getPlayer().sendMessage(ChatColor.GRAY + "Use " + ChatColor.RED + "/regiontp list d" + ChatColor.GRAY + " for a list of unallowed regions.");
				return;
			}

			wgRegion = WGBukkit.getRegionManager(Bukkit.getWorld(world)).getRegion(region);

			if (wgRegion != null) {
				// RegionListener teleports anyone inside a monitored region to this point, so a
				// point inside the region would send the player straight back into it and trigger
				// again.
				if (wgRegion.contains(x, y, z)) {
					p.getPlayer().sendMessage(ChatColor.GRAY + "You can not set the teleport-to location inside the WG region.");
					return;
				}

				// Worked out before the writes because getRegionsFromConfig below will then
				// already contain the name, which would make every settp look like an update.
				boolean alreadyMonitored = this.regions != null && this.regions.contains(region);

				this.getConfig().set("Regions." + region + ".x", x);
				this.getConfig().set("Regions." + region + ".y", y);
				this.getConfig().set("Regions." + region + ".z", z);
				this.getConfig().set("Regions." + region + ".a", yaw);
				this.getConfig().set("Regions." + region + ".b", pitch);
				// The stored world is the player's current world, not the world argument, and it
				// is the world the teleport lands in.
				this.getConfig().set("Regions." + region + ".w", p.getWorld().getName());

				// Save, reload and refresh in this order so that disk, the in-memory config and
				// the cached regions set agree.
				this.saveConfig();

				this.reloadConfig();

				this.getRegionsFromConfig();

				if (alreadyMonitored) {
					p.getPlayer().sendMessage(ChatColor.GOLD + region + ChatColor.GRAY + " teleport location was updated.");
				} else {
					p.getPlayer().sendMessage(ChatColor.GOLD + region + ChatColor.GRAY + " is now being monitored by RegionTP.");
				}
			} else {
				p.getPlayer().sendMessage(ChatColor.GRAY + "You must specify the world containing the region to monitor.");
				p.getPlayer().sendMessage(ChatColor.DARK_AQUA + "-" + ChatColor.GRAY + " /regiontp " + ChatColor.RED + "settp " + ChatColor.GOLD
						+ "<regionname> <WG_Region_World>" + ChatColor.GRAY + "<-- set teleportation location");
			}
		} else {
			p.getPlayer().sendMessage(ChatColor.GRAY + "You must specify the world containing the region to monitor.");
			p.getPlayer().sendMessage(ChatColor.DARK_AQUA + "-" + ChatColor.GRAY + " /regiontp " + ChatColor.RED + "settp " + ChatColor.GOLD
					+ "<regionname> <WG_Region_World>" + ChatColor.GRAY + "<-- set teleportation location");
		}
	}

	/**
	 * Delete a monitored region
	 * 
	 * @param region
	 */
	public void delRegion(String region) {
		// Setting a key to null removes it together with its x, y, z, a, b and w children.
		this.getConfig().getConfigurationSection("Regions").set(region, null);
		this.saveConfig();
		this.reloadConfig();
		// Only regions is rebuilt; disallowedRegions is left as it was.
		this.regions = this.getConfig().getConfigurationSection("Regions").getKeys(false);
	}

	/**
	 * Gets the location of the region
	 * 
	 * @param region
	 * @return location
	 */
	public Location getTeleportLoc(String region) {
		// Reads a region's point the same way as the test branch, with a as yaw and b as pitch;
		// the world is looked up by the stored name.
		String desW = this.getConfig().get("Regions." + region + ".w").toString();
		float desX = Float.valueOf(this.getConfig().getString("Regions." + region + ".x"));
		float desY = Float.valueOf(this.getConfig().getString("Regions." + region + ".y"));
		float desZ = Float.valueOf(this.getConfig().getString("Regions." + region + ".z"));
		float desA = Float.valueOf(this.getConfig().getString("Regions." + region + ".a"));
		float desB = Float.valueOf(this.getConfig().getString("Regions." + region + ".b"));
		return new Location(this.getServer().getWorld(desW), desX, desY, desZ, desA, desB);
	}
}
