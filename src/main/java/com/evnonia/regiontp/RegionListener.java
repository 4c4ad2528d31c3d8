/*
 * Teleports players out of monitored WorldGuard regions, using the points that Main stores in its
 * config. Each movement event, while a Regions section exists, schedules a delayed check of where
 * the player stands and teleports them to the stored point of any region they are in. A static
 * list of player names, flipped by tglUsr from the toggle command, skips those players. Main
 * constructs the listener in onEnable, which sets the static plugin reference that the delayed
 * check needs.
 */
package com.evnonia.regiontp;

import com.sk89q.worldguard.bukkit.WGBukkit;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Vector;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class RegionListener implements Listener {

	// instance Vars
	private static Vector<String> disabled_users;
	/**
	 * Set by the constructor; the scheduled checks read the config and the regions set through it.
	 */
	public static Main plugin;

	public RegionListener(Main instance) {
		// Building a new listener clears any earlier opt-outs.
		RegionListener.disabled_users = new Vector<String>();
		RegionListener.plugin = instance;
	}

	/**
	 * Toggle player name on disabled list.
	 * 
	 * @param p
	 *            Player
	 */
	public static void tglUsr(Player p) {
		if (p == null)
			return;

		if (disabled_users == null)
			disabled_users = new Vector<String>();

		// Players are matched by name; -1 means the player is absent, so an absent player is added
		// (teleports off) and a present one removed (teleports on).
		int indexOfPlayer = disabled_users.indexOf(p.getName());
		if (indexOfPlayer > -1) {
			disabled_users.remove(indexOfPlayer);

			p.sendMessage(ChatColor.GREEN + "You will now be teleported by RegionTP.");
		} else {
			disabled_users.add(p.getName());

			p.sendMessage(ChatColor.RED + "You will no longer be teleported by RegionTP.");
		}
	}

	@EventHandler
	public void inRegion(final PlayerMoveEvent e) {

		if (plugin.getConfig().getConfigurationSection("Regions") != null) {
			// The 20-tick delay is about one second at the normal tick rate; the task uses the
			// player's position when it runs, not the event's destination, and each move event
			// schedules its own task.
			Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
				public void run() {
					if (disabled_users.contains(e.getPlayer().getName()))
						return;

					if (!PermissionChecker.CheckPermission(e.getPlayer(), "regiontp.teleport") || (plugin.regions.size() < 1))
						return;

					int x = e.getPlayer().getLocation().getBlockX();
					int y = e.getPlayer().getLocation().getBlockY();
					int z = e.getPlayer().getLocation().getBlockZ();
					ProtectedRegion wgRegion;

					// Region names are looked up in the player's current world, and the player is
					// teleported once for each region containing them, so with overlapping regions
					// the last match in iteration order sets the final location.
					for (String region : plugin.regions) {
						String desW = plugin.getConfig().get("Regions." + region + ".w").toString();
						wgRegion = WGBukkit.getRegionManager(e.getPlayer().getWorld()).getRegion(region);
						if (wgRegion != null) {
							if (wgRegion.contains(x, y, z)) {
								float desX = Float.valueOf(plugin.getConfig().getString("Regions." + region + ".x"));
								float desY = Float.valueOf(plugin.getConfig().getString("Regions." + region + ".y"));
								float desZ = Float.valueOf(plugin.getConfig().getString("Regions." + region + ".z"));
								float desA = Float.valueOf(plugin.getConfig().getString("Regions." + region + ".a"));
								float desB = Float.valueOf(plugin.getConfig().getString("Regions." + region + ".b"));

								Location loc = new Location(plugin.getServer().getWorld(desW), desX, desY, desZ, desA, desB);

								e.getPlayer().teleport(loc);

								e.getPlayer().sendMessage(ChatColor.GRAY + "You were teleported by RegionTP.");
							}
						}
					}
				}
			}, 20L);
		}
	}
}
