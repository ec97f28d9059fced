package com.taltarix.timewall;

/**
 * This class implements a thread that can generate timeout
 * "tooltipTimer" events.  The caller sets times for timeouts.
 * Since the caller may set more then one timeout at the
 * same time, it must guard against receiving outdated 
 * timeouts.
 */

class TooltipTimer extends Thread
{
    private boolean debug = false;
    private volatile boolean interrupted = false;
    private TooltipTimerListener callback;
    private Object lock = new Object();
    private long deadline = -1;
    private int event = -1;

    /**
     * constructor: set callback object
     */
    public TooltipTimer(TooltipTimerListener listener)
    {
        // Daemon, so a timer that is never interrupted does not keep the JVM running.
        setDaemon(true);
        callback = listener;
        reset();
    }

    public void start()
    {
        super.start();
        trace("start");
    }

    /**
     * run method: sleep or wait, depending on state.
     * if timer exceeds deadline,
     * then generate "tooltipTimer" event
     */
    public void run()
    {
        trace("run");

        while (true)    // thread loop
        {
            try {
                // The deadline is polled every 200 ms, so an event fires up to about 200 ms after
                // it is due. An interrupt during the sleep ends the thread.
                Thread.sleep(200);
            } catch (InterruptedException e)
            {
                trace("TooltipTimer: sleep interrupted");
                break;
            }
            int due;
            synchronized (lock)
            {
                // A negative deadline means nothing is pending. The constructor and reset() both
                // set -1.
                if (deadline < 0)
                {
                    trace("no more " + deadline);
                    // nothing scheduled: wait until
                    // schedule() notifies the lock.
                    try {
                        // Blocks until schedule() or interrupt() notifies. After waking, the loop
                        // sleeps another 200 ms before checking the deadline.
                        lock.wait();
                    } catch (InterruptedException e)
                    {
                        trace("TooltipTimer: wait interrupted");
                    }
                    // Only a wake-up caused by interrupt(), which sets this flag first, ends the
                    // loop. A plain notify keeps polling.
                    if (interrupted)
                    {
                        trace("TooltipTimer: suspend interrupted");
                        break;
                    }
                    continue;
                }
                if (deadline >= now())
                {
                    trace("not yet");
                    continue;
                }
                // Checked, cleared and read under the lock, so each schedule fires at most once and
                // a schedule() or reset() made meanwhile is neither erased nor fired early.
                deadline = -1; // consume timeout
                due = this.event;
            }
            // publish event. The callback runs on this timer thread, outside the lock.
            callback.timerExpired(due);
        }
        trace("TooltipTimer: run: end");
    }

    /**
     * Generate a timeout event "delay" milli-seconds 
     * from now.  Once the timeout has occurred, and 
     * the event has been sent, the timer is 
     * reset to it's initial state.
     */
    public void schedule(long delay, int event)
    {
        // A later call replaces both the pending deadline and the event, so only the most recent
        // schedule fires. Example: schedule(500, 4) at now=1000 fires event 4 once now passes
        // 1500.
        synchronized(lock)
        {
            this.deadline = now() + delay;
            this.event = event;
            trace("set: " + event + "time=" + deadline);
            lock.notifyAll();
        }
    }

    /**
     * Disables any currently scheduled timeouts.
     */
    public void reset()
    {
        trace("reset");
        synchronized(lock)
        {
            this.deadline = -1;
        }
    }

    /**
     * return current clocktime.
     */
    private long now()
    {
        return System.currentTimeMillis();
    }

    /**
     * terminate this instance (thread)
     */
    public void interrupt()
    {
        trace("interrupted");
        // Set before super.interrupt() so run() can tell this interrupt from a normal wake-up.
        interrupted = true;
        super.interrupt();
    }

    private void trace(String str)
    {
        if (debug) printLog(str);
    }

    private void printLog(String logMessage)
    {
        System.out.println(this.getClass().getName() + ":" +
          logMessage);
    }
}
// end TooltipTimer
