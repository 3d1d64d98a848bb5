// Stand-in for the Bukkit API: the scheduler; each server tick runs the tasks due.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) { return runTaskTimer(plugin, task, 0, 0); }

    /** First run after delay ticks, the next tick at the soonest. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, tick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public void tick() {
        tick++;
        for (BukkitTask t : List.copyOf(tasks)) {
            if (t.cancelled || t.due > tick) continue;
            t.task.run();
            if (t.period > 0) t.due += t.period;
            else t.cancel();
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
