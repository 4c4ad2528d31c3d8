package com.evnonia.regiontp;

import org.bukkit.entity.Player;

public class PermissionChecker extends Main {

	/**
	 * Checks if player is OP or has permission
	 * @param player
	 * @param permission
	 * @return boolean
	 */
	public static boolean CheckPermission(Player player, String permission) {
		if (Main.PermissionsEnabled) {
			if (player.hasPermission(permission) || player.isOp())
				return true;
			return false;
		} else {
			return true;
		}
	}
}
