// Stand-in for the Bukkit API: runs each task once its delay in server ticks is over.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private record Task(long due, Runnable task) {
	}

	private final List<Task> tasks = new ArrayList<>();
	private long now;

	public void runTaskLater(Plugin plugin, Runnable task, long ticks) {
		tasks.add(new Task(now + ticks, task));
	}

	public void tick() {
		now++;
		List<Task> due = tasks.stream().filter(t -> t.due <= now).toList();
		tasks.removeAll(due);
		due.forEach(t -> t.task.run());
	}
}
