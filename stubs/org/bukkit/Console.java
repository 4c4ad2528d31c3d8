// Stand-in host: a console for the stand-in server. Each line of standard input is one thing that happens
// (see the README), and after each the server advances 20 ticks.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.bukkit.entity.Player;

import com.sk89q.worldguard.bukkit.WGBukkit;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class Console {
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"));
		server.out = System.out;
		server.enablePlugins();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; server.tick(20)) {
			String[] w = line.trim().split(" +");
			try {
				switch (w[0]) {
				case "region" -> WGBukkit.getRegionManager(server.world(w[1])).addRegion(w[2],
						new ProtectedRegion(Arrays.stream(w, 3, 9).mapToInt(Integer::parseInt).toArray()));
				case "join" -> {
					boolean op = w.length > 2 && w[2].equals("op");
					server.join(w[1], op, Arrays.copyOfRange(w, op ? 3 : 2, w.length));
				}
				case "move" -> server.move(player(server, w[1]), new Location(server.world(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
						Double.parseDouble(w[5]), w.length > 7 ? Float.parseFloat(w[6]) : 0, w.length > 7 ? Float.parseFloat(w[7]) : 0));
				case "where" -> {
					Location l = player(server, w[1]).getLocation();
					System.out.println(w[1] + " is in " + l.getWorld().getName() + " at " + l.x + " " + l.y + " " + l.z + " " + l.getYaw() + " " + l.getPitch());
				}
				case "" -> {
				}
				default -> {
					if (w.length < 2 || !w[1].startsWith("/"))
						throw new IllegalArgumentException("not a line the console knows");
					server.dispatch(player(server, w[0]), line.trim().substring(w[0].length()).trim());
				}
				}
			} catch (Exception e) {
				System.out.println("Cannot read \"" + line + "\": " + e);
			}
		}
	}

	private static Player player(Server server, String name) {
		Player player = server.getPlayer(name);
		if (player == null)
			throw new IllegalArgumentException("no player " + name + " is online");
		return player;
	}
}
