// Stand-in for WorldGuard: a cuboid region between two corner blocks, both inside it.
package com.sk89q.worldguard.protection.regions;

public class ProtectedRegion {
	private final int[] min = new int[3], max = new int[3];

	/** The corners as x1, y1, z1, x2, y2, z2. */
	public ProtectedRegion(int... corners) {
		for (int i = 0; i < 3; i++) {
			min[i] = Math.min(corners[i], corners[i + 3]);
			max[i] = Math.max(corners[i], corners[i + 3]);
		}
	}

	public boolean contains(int x, int y, int z) {
		return x >= min[0] && x <= max[0] && y >= min[1] && y <= max[1] && z >= min[2] && z <= max[2];
	}
}
