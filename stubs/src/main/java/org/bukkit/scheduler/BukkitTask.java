// Stand-in for the Bukkit API's BukkitTask: a task handed to the scheduler (the plugin reads nothing of it).
package org.bukkit.scheduler;

public interface BukkitTask {
}
