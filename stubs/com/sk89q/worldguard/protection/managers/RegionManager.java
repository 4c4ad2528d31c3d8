// Stand-in for WorldGuard: one world's regions by id, ids matched without regard to case.
package com.sk89q.worldguard.protection.managers;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class RegionManager {
	private final Map<String, ProtectedRegion> regions = new HashMap<>();

	public void addRegion(String id, ProtectedRegion region) {
		regions.put(id.toLowerCase(), region);
	}

	public ProtectedRegion getRegion(String id) {
		return regions.get(id.toLowerCase());
	}
}
