// Stand-in for the WorldGuard plug-in (it can't be had here): the region manager of each world.
package com.sk89q.worldguard.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.World;

import com.sk89q.worldguard.protection.managers.RegionManager;

public class WGBukkit {
	private static final Map<World, RegionManager> managers = new HashMap<>();

	public static RegionManager getRegionManager(World world) {
		return managers.computeIfAbsent(world, w -> new RegionManager());
	}
}
