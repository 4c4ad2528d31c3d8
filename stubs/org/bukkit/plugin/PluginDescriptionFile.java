// Stand-in for the Bukkit API: what a plug-in's plugin.yml says.
package org.bukkit.plugin;

import java.util.Map;
import java.util.Set;

public class PluginDescriptionFile {
	private final String name;
	public final String main;
	public final Set<String> commands;

	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(Map<String, Object> yaml) {
		// A missing name or main gives null here, whereas Bukkit rejects such a plugin.yml.
		name = (String) yaml.get("name");
		main = (String) yaml.get("main");
		commands = ((Map<String, Object>) yaml.getOrDefault("commands", Map.of())).keySet();
	}

	public String getName() {
		return name;
	}
}
