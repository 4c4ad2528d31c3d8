// Stand-in for the Bukkit API: chat colours, each written as '§' and its code.
package org.bukkit;

public enum ChatColor {
	RED('c'), GRAY('7'), DARK_AQUA('3'), GOLD('6'), GREEN('a');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + code;
	}
}
