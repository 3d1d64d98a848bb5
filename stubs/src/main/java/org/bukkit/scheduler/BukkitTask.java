// Stand-in for the Bukkit API: a scheduled task, due at a tick and then every period ticks (once if period <= 0).
package org.bukkit.scheduler;

public class BukkitTask {
    final Runnable task;
    final long period;
    long due;
    boolean cancelled;

    BukkitTask(Runnable task, long due, long period) {
        this.task = task;
        this.due = due;
        this.period = period;
    }

    public void cancel() { cancelled = true; }
}
