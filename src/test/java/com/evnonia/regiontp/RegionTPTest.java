/*
 * Exercises the RegionTP plug-in on the stub server. Each test gets a fresh temporary plugins
 * folder, a world holding the spawn region and an online admin who is not op. Tests then send
 * commands and walks and check the replies, config.yml on disk and player positions. say collects
 * only the lines a command adds to a player's received list, with colour codes stripped. Delayed
 * teleports are checked by advancing scheduler ticks, where 20 ticks make the one-second wait.
 */
package com.evnonia.regiontp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

import com.sk89q.worldguard.bukkit.WGBukkit;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/** Drives RegionTP as the stand-in server runs it; the region spawn spans x and z 10 to 20. */
class RegionTPTest {
	@TempDir
	Path dir;
	Server server;
	World world;
	Player admin;

	@BeforeEach
	void start() throws Exception {
		// A new Server replaces Bukkit's static server, so each run of start, including the second
		// one in a permissions test, gets fresh worlds, players and plug-ins; WGBukkit's managers
		// are keyed by World object, so the new world also gets an empty region manager.
		server = new Server(dir.toFile());
		world = server.world("world");
		// The region is added before the plug-ins are enabled; its y range of 60 to 70 holds the y
		// of 64 that walk always uses.
		WGBukkit.getRegionManager(world).addRegion("spawn", new ProtectedRegion(10, 60, 10, 20, 70, 20));
		server.enablePlugins();
		admin = server.join("admin", false);
	}

	/** What the player receives for the command, colours left out. */
	String say(Player player, String line) {
		// The size before dispatch marks where this command's replies begin, so older messages are
		// left out of the result.
		int before = player.received.size();
		server.dispatch(player, line);
		return String.join("\n", player.received.subList(before, player.received.size())).replaceAll("§.", "");
	}

	void walk(Player player, double x, double z) throws Exception {
		// Yaw 90 and pitch 10 are fixed here so the tests can find them again in the stored
		// teleport spot.
		server.move(player, new Location(world, x, 64, z, 90, 10));
	}

	void setTeleport() throws Exception {
		// The point 30.5, 31.5 lies outside the region spanning 10 to 20, and it floors to the
		// block 30, 64, 31 that later tests expect.
		walk(admin, 30.5, 31.5);
		say(admin, "/regiontp settp spawn");
	}

	Path configFile() {
		// The data folder is plugins/<plugin name>, so this path holds only while the plug-in is
		// named RegionTP.
		return dir.resolve("RegionTP/config.yml");
	}

	Map<String, Object> config() throws Exception {
		return new Yaml().load(Files.readString(configFile()));
	}

	@Test
	void enableWritesTheDefaultConfig() throws Exception {
		assertEquals(Map.of("Config", Map.of("use_permissions", false), "DisallowedRegions", List.of(), "Regions", ""), config());
	}

	@Test
	void help() {
		assertTrue(say(admin, "/regiontp").contains("- /regiontp deltp <regionname> <-- remove teleportation location"));
		assertEquals("\n---------------------- RegionTP - settp\n- /regiontp settp <regionname> <-- set teleportation location",
				say(admin, "/regiontp help settp"));
		assertEquals("\nNo command found by that name", say(admin, "/regiontp help nosuch"));

		List<String> console = new ArrayList<>();
		// A method reference serves as the console sender because CommandSender has only one
		// method; the first nine lines, from help, are skipped so that only list's reply to a
		// non-player is checked.
		server.dispatch(console::add, "/regiontp help");
		server.dispatch(console::add, "/regiontp list");
		assertEquals(List.of("§7This command can only be run by a player."), console.subList(9, console.size()));
	}

	@Test
	void settpStoresWhereThePlayerStandsOutsideTheRegion() throws Exception {
		walk(admin, 30.5, 31.5);
		assertEquals("spawn is now being monitored by RegionTP.", say(admin, "/regiontp settp spawn"));
		// x and z are stored as floored ints, 30.5 giving 30 and 31.5 giving 31, while yaw and
		// pitch load back from YAML as doubles.
		Map<String, Object> spot = Map.of("x", 30, "y", 64, "z", 31, "a", 90.0, "b", 10.0, "w", "world");
		assertEquals(Map.of("spawn", spot), config().get("Regions"));
		assertEquals("spawn teleport location was updated.", say(admin, "/regiontp settp spawn"));

		walk(admin, 15, 15);
		assertEquals("You can not set the teleport-to location inside the WG region.", say(admin, "/regiontp settp spawn"));
		assertTrue(say(admin, "/regiontp settp nosuch").startsWith("You must specify the world containing the region to monitor."));
		assertTrue(say(admin, "/regiontp settp spawn nether").startsWith("You must specify the world containing the region to monitor."));
		assertTrue(say(admin, "/regiontp settp").startsWith("You must specify a valid WorldGuard Region name."));
		// The refused settp calls must leave the stored spot as it was.
		assertEquals(Map.of("spawn", spot), config().get("Regions"));
	}

	@Test
	void reloadPicksUpTheConfigOnDiskAndSettpRefusesDisallowedRegions() throws Exception {
		// The file is rewritten behind the plug-in's back, so only reload can make these regions
		// show up.
		Files.writeString(configFile(), "DisallowedRegions: [spawn]\nRegions:\n  vault: {x: 1, y: 2, z: 3, a: 4.0, b: 5.0, w: world}\n");
		assertEquals("[RegionTP] Monitoring these WG regions\n- world.vault\n[RegionTP] Disallowing these WG regions\n- spawn\n"
				+ "[RegionTP] Reload Complete", say(admin, "/regiontp reload"));
		assertEquals("There are currently 1 regions disallowed.\n- spawn", say(admin, "/regiontp list d"));

		// 30, 30 lies outside spawn, so the only remaining cause for refusal is the disallowed
		// list.
		walk(admin, 30, 30);
		assertTrue(say(admin, "/regiontp settp spawn").startsWith("You entered a unallowed WorldGuard Region name."));
		assertEquals("There are currently 1 regions monitored.\n- world.vault", say(admin, "/regiontp list"));
	}

	@Test
	void testTeleportsToTheStoredSpot() throws Exception {
		setTeleport();
		// Moving to 0, 0 first makes the teleport to 30, 64, 31 visible.
		walk(admin, 0, 0);
		assertEquals("You were teleported to spawn", say(admin, "/regiontp test spawn"));
		assertEquals(List.of(30, 64, 31, 90f), List.of(admin.getLocation().getBlockX(), admin.getLocation().getBlockY(),
				admin.getLocation().getBlockZ(), admin.getLocation().getYaw()));
		assertEquals("The supplied region does not have a teleport setup.", say(admin, "/regiontp test nosuch"));
	}

	@Test
	void listAndDeltp() throws Exception {
		assertEquals("There are currently 0 regions monitored.", say(admin, "/regiontp list"));
		assertEquals("There are currently 0 regions disallowed.", say(admin, "/regiontp list d"));
		setTeleport();
		assertEquals("There are currently 1 regions monitored.\n- world.spawn", say(admin, "/regiontp list monitored"));

		assertEquals("spawn was removed.", say(admin, "/regiontp deltp spawn"));
		assertEquals(Map.of(), config().get("Regions"));
		assertEquals("There are currently 0 regions monitored.", say(admin, "/regiontp list"));
		assertTrue(say(admin, "/regiontp deltp spawn").startsWith("You must specify a monitored WorldGuard Region name."));
	}

	@Test
	void walkingIntoAMonitoredRegionTeleportsASecondLater() throws Exception {
		Player bob = server.join("bob", false);
		walk(bob, 15, 15);
		// With no teleport set yet, standing inside the region for a full second moves nobody.
		server.tick(20);
		assertEquals(15, bob.getLocation().getBlockX());

		setTeleport();
		// A fresh walk is needed because only a move event starts the delay; 19 ticks leave the
		// task short of its due tick, and the twentieth tick runs it.
		walk(bob, 15, 16);
		server.tick(19);
		assertEquals(15, bob.getLocation().getBlockX());
		server.tick(1);
		assertEquals(List.of(30, 31), List.of(bob.getLocation().getBlockX(), bob.getLocation().getBlockZ()));
		// bob had received nothing before, so the teleport notice must be his first message.
		assertEquals("§7You were teleported by RegionTP.", bob.received.get(0));

		walk(bob, 40, 40);
		server.tick(20);
		assertEquals(40, bob.getLocation().getBlockX());
	}

	@Test
	void toggleTurnsTheTeleportOffAndOn() throws Exception {
		setTeleport();
		Player bob = server.join("bob", false);
		assertEquals("You will no longer be teleported by RegionTP.", say(bob, "/regiontp toggle"));
		walk(bob, 15, 15);
		server.tick(20);
		assertEquals(15, bob.getLocation().getBlockX());

		assertEquals("You will now be teleported by RegionTP.", say(bob, "/regiontp toggle"));
		// Toggling back does not teleport by itself; the next walk into the region does.
		walk(bob, 15, 16);
		server.tick(20);
		assertEquals(30, bob.getLocation().getBlockX());
	}

	@Test
	void withPermissionsToggleOthersTakesItsNode() throws Exception {
		Files.writeString(configFile(), "Config: {use_permissions: true}\n");
		// Running start again makes a new server that reads the file just written, with
		// use_permissions on from the start.
		start();
		Player mod = server.join("mod", false, "regiontp.toggle", "regiontp.toggle.others");
		Player helper = server.join("helper", false, "regiontp.toggle");
		Player bob = server.join("bob", false);

		assertEquals("", say(mod, "/regiontp toggle bob"));
		assertEquals(List.of("§cYou will no longer be teleported by RegionTP."), bob.received);
		// helper lacks regiontp.toggle.others, so the toggle applies to helper himself and bob
		// gets no second message.
		assertEquals("You will no longer be teleported by RegionTP.", say(helper, "/regiontp toggle bob"));
		assertEquals(1, bob.received.size());
	}

	@Test
	void withPermissionsOnlyANodeOrOpPasses() throws Exception {
		Files.writeString(configFile(), "Config: {use_permissions: true}\n");
		say(admin, "/regiontp reload");
		Player op = server.join("op", true);
		Player lister = server.join("lister", false, "regiontp.list");

		// admin holds no nodes and is not op, so the command is refused without any reply.
		assertEquals("", say(admin, "/regiontp list"));
		assertEquals("There are currently 0 regions monitored.", say(lister, "/regiontp list"));
		// op has no nodes at all, so passing here rests on being op alone.
		walk(op, 30, 30);
		assertEquals("spawn is now being monitored by RegionTP.", say(op, "/regiontp settp spawn"));

		walk(lister, 15, 15);
		server.tick(20);
		assertEquals(15, lister.getLocation().getBlockX());
	}

	@Test
	void getTeleportLocGivesTheStoredSpotToOtherPlugins() throws Exception {
		setTeleport();
		// RegionTP is the only plugin.yml on the test classpath, so it is the first and only
		// plug-in loaded.
		Location spot = ((Main) server.plugins.get(0)).getTeleportLoc("spawn");
		assertEquals(List.of(world, 30, 64, 31, 90f, 10f),
				List.of(spot.getWorld(), spot.getBlockX(), spot.getBlockY(), spot.getBlockZ(), spot.getYaw(), spot.getPitch()));
	}
}
