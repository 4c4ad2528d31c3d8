// Stand-in for the Bukkit API: a whole config, whose defaults answer for the paths it lacks.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class Configuration extends ConfigurationSection {
	public Configuration defaults;

	public Configuration(Map<String, Object> map) {
		super(map);
	}

	@Override
	public Object get(String path) {
		Object value = super.get(path);
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	public void addDefault(String path, Object value) {
		if (defaults == null)
			defaults = new Configuration(new LinkedHashMap<>());
		defaults.set(path, value);
	}

	public Configuration options() {
		return this;
	}

	/** Copies the defaults' top-level values that this config lacks into it. */
	public void copyDefaults(boolean copy) {
		if (copy && defaults != null)
			defaults.map.forEach(map::putIfAbsent);
	}
}
