// Stand-in for the Bukkit API: an online player; what it receives is kept, and printed where the server prints chat.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	private final boolean op;
	private final Set<String> permissions;
	private Location location;
	public final List<String> received = new ArrayList<>();

	public Player(String name, Location location, boolean op, Set<String> permissions) {
		this.name = name;
		this.location = location;
		this.op = op;
		this.permissions = permissions;
	}

	public Player getPlayer() {
		return this;
	}

	public String getName() {
		return name;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location to) {
		location = to;
		return true;
	}

	@Override
	public void sendMessage(String message) {
		received.add(message);
		if (Bukkit.getServer().out != null)
			Bukkit.getServer().out.println("[" + name + "] " + message.replaceAll("§.", ""));
	}

	public boolean hasPermission(String permission) {
		// Only the listed nodes count here, whereas in Bukkit an op also passes any node that
		// defaults to op.
		return permissions.contains(permission);
	}

	public boolean isOp() {
		return op;
	}

	public boolean isValid() {
		return Bukkit.getServer().getPlayer(name) == this;
	}
}
