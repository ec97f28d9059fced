package com.taltarix.timewall;

import java.awt.Color;

import com.taltarix.ivcore.Renderer;

/**
 * This class is responsible for displaying tooltips.
 */
class TooltipController implements TooltipTimerListener
{
    private TimeWallController controller;

    private Renderer view;
    private TimeWall timeWall;

    private boolean enabled = true;
    /** debug: show null and empty tooltips as "null" */
    private static boolean debug = false;

    /** states of tooltip state-machine. */
    private static int state = 11;
    /**
     * The state is static, so every TooltipController instance shares one state machine.
     */
    private static final int STATE_INITIAL = 11;
    private static final int STATE_FORGET = 12;
    private static final int STATE_SHOWING = 13;

    /** events for tooltip state machine. */
    private static final int EVENT_INSIDE=1; // mouse move, still on the same object
    private static final int EVENT_MOVED=2; // mouse move to diff object
    private static final int EVENT_OUTSIDE=3; // no object with a tooltip under the mouse

    private static final int EVENT_EXPIRE=4; // hover timer expired
    private static final int EVENT_TIP=6; // tip timer expired

    /**
     * 204/255 = 0.8 and 255/255 = 1.0, so highlightComponents is this same colour in float form.
     */
    public static final Color highlightColor = new Color(204,204,255);

    public static final Color textColor = new Color(0,0,0);

    /** internal static color arrays */
    public static final float[] highlightComponents = {0.8F, 0.8F, 1.0F};
    public static final float[] blackComponents = {0.0F, 0.0F, 0.0F};

    /** current hover object for tooltip */
    private TimeWallItem hoverObject=null;

    /**
     * cached mouse position for tooltip or selection so
     * we don't have to pass data around on events.
     */
    private int mouseX=-1, mouseY=-1;

    /** tooltip text */
    private String tooltipText=null;
    private TooltipTimer timer=null;

    /** tracing: enable debug tracing. For developer only. */
    private static boolean tracing=false;

    /**
     * constructor
     */
    public TooltipController(
        TimeWallController controller,
        Renderer view,
        TimeWall timewall)
    {
        this.controller = controller;
        this.view = view;
        this.timeWall = timewall;

        if (debug)
           printLog("WARNING: tooltips: showing null & empty ");
    }

    /**
     * set tooltip enabled flag
     */
    public synchronized void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Handle mouse-move events over the timewall.
     */
    public synchronized void onMouseMoved(int x,int y,TimeWallItem hoverObject)
    {
        trace("mouseMoved: x=" + x + " y=" + y + " AO=" +
                 hoverObject);

        int event;

        /* process event */
        if (hoverObject == null) {
            // hoverObject is cleared so that re-entering the same item counts as a move again.
            event = EVENT_OUTSIDE;
            this.hoverObject= null;
        }
        else if (hoverObject == this.hoverObject) {
            // Same object: only the position is updated. The tooltip text read on entry is kept.
            event = EVENT_INSIDE;
            mouseX = x; mouseY = y;
        }
        else {
            /* items without a card get no tooltip */
            if (hoverObject.getData() == null) {
            	// Returns without an event, so the state and any tooltip already shown stay as
            	// they are.
            	return;
            }

            event = EVENT_MOVED;
            this.hoverObject = hoverObject;

            // save cached variables
            mouseX = x; mouseY = y;
            tooltipText = timeWall.getDataModel().getCardData(hoverObject.getData()).getTooltip();

            // A null or empty tooltip is handled as leaving the object, unless debug is on, in
            // which case it shows "null".
            if (tooltipText == null) {
                if (debug)
                    tooltipText = "null";
                else
                    event = EVENT_OUTSIDE;
            }

            else if (tooltipText.equals("")) {
                if (debug)
                    tooltipText = "null";
                else
                    event = EVENT_OUTSIDE;
            }
        }

        // Any running animation turns the event into OUTSIDE, which hides the tooltip.
        if(com.taltarix.ivcore.Animator.isInProgress()) {
            event = EVENT_OUTSIDE;
        }

        handleEvent(event);
    }

    private void reportUnexpectedEvent(int event) {
        System.out.println("ERROR: " +
                          "state=" + state + " unexpected event=" + event);
    }

    private void handleEvent(int event) {
        trace("eventHandler: state=" + state + " event=" + event);

        // INITIAL goes to FORGET on MOVED and starts the 500 ms hover timer. FORGET goes to
        // SHOWING on EXPIRE, shows the tip and starts the 3000 ms tip timer. SHOWING returns to
        // FORGET on TIP and hides. OUTSIDE sends FORGET or SHOWING back to INITIAL.
        switch(state) {
            case STATE_INITIAL:
                switch(event) {
                    case EVENT_MOVED: {
                        state = STATE_FORGET;
                        scheduleTimer(500,EVENT_EXPIRE);
                        break;
                    }
                    case EVENT_OUTSIDE: {
                        /* already forgotten */
                        hoverObject = null;
                        break;
                    }
                    default: {
                        reportUnexpectedEvent(event);
                        break;
                    }
                }
                break;
            case STATE_FORGET:
                switch(event) {
                    case EVENT_EXPIRE: {
                        state = STATE_SHOWING;
                        showTooltip();
                        scheduleTimer(3000,EVENT_TIP);
                        break;
                    }

                    // Each schedule replaces the pending one, so the tip appears only after 500 ms
                    // without mouse movement.
                    case EVENT_MOVED:
                    case EVENT_INSIDE:
                    {
                        /* restart the hover timer */
                        scheduleTimer(500,EVENT_EXPIRE);
                        break;
                    }

                    case EVENT_OUTSIDE:
                        state = STATE_INITIAL;
                        hoverObject = null;
                        hideTooltip();
                        break;

                    default: {
                        reportUnexpectedEvent(event);
                        break;
                    }
                }
                break;
            case STATE_SHOWING:
                switch(event) {
                    case EVENT_MOVED:  {
                        showTooltip();
                        scheduleTimer(3000,EVENT_TIP);
                        break;
                    }

                    case EVENT_INSIDE:  {
                        // Movement within the shown item extends its display by another 3000 ms.
                        scheduleTimer(3000,EVENT_TIP);
                        break;
                    }

                    case EVENT_OUTSIDE: {
                        state = STATE_INITIAL;
                        hoverObject = null;
                        hideTooltip();
                        break;
                    }

                    case EVENT_TIP: {
                        // Goes back to FORGET with no timer pending. The next movement restarts
                        // the 500 ms hover timer, so the tip reappears after a pause.
                        state = STATE_FORGET;
                        hideTooltip();
                        break;
                    }

                    default: {
                        reportUnexpectedEvent(event);
                        break;
                    }
                }
                break;
            default: {
                trace("ERROR: unexpected state=" + state);
                break;
            }
        }
    }

    private void scheduleTimer(long delay,int event)
    {
        // While disabled no timeout is scheduled, so the machine never reaches SHOWING.
        if (!enabled) return;

        if (timer == null)
        {
            // The timer thread is created on first use and then reused.
            timer = new TooltipTimer(this);
            timer.start();
        }

        timer.schedule(delay,event);
    }

    /**
     * callback for expire events from Tooltip Timer (called from
     * the timer thread).
     */
    public synchronized void timerExpired(int event)
    {
        // Runs on the timer thread, not the thread that delivers the mouse events.
        trace("tooltipTimerCallback: event=" + event);

        // no tooltips while an animation is in progress
        if(com.taltarix.ivcore.Animator.isInProgress()) {
            trace("tooltipTimerCallback: animInProgress: bailing");
            handleEvent(EVENT_OUTSIDE);
            return;
        }

        handleEvent(event);
    }

    private void showTooltip()
    {
        // Uses the position cached on entering the object or on the last move within it.
        controller.showTooltip(mouseX,mouseY,tooltipText);
        com.taltarix.jogl.Repainter.repaintNow(); // force repaint now
    }

    private void hideTooltip()
    {
        // Cancels any pending timeout so it cannot arrive after the tooltip is hidden.
        if (timer != null) timer.reset();
        controller.hideTooltip();

        if (com.taltarix.ivcore.Animator.isInProgress())
        {
            trace("animInProgress");
            return;
        }
        // force repaint now
        com.taltarix.jogl.Repainter.repaintNow();
    }

    /**
     * destroy instance: stops the tooltip timer thread.
     */
    public synchronized void destroy()
    {
        trace("destroy");
        if (timer != null)
        {
            // Ends the timer thread's loop. Clearing the field lets a later schedule start a new
            // thread.
            timer.interrupt();
            timer = null;
        }
    }

    /**
     * trace method for developer debug.
     */
    private void trace(String str)
    {
        if (tracing) printLog(str);
    }

    /**
     * print trace with this classes name
     */
    private void printLog(String logMessage)
    {
        System.out.println(this.getClass().getName() + ":" +
          logMessage);
    }
}
// end TooltipController
