package com.taltarix.ivcore;

/**
 * Turns mouse events into picking, selection and application
 * events for the items of the scene.
 */
public class MouseController
        implements ActionHandler {
  /**
   * Item grabbed by the last button press.
   */
  protected ValueHolder grabbed = new ValueHolder();

  /**
   * Item under the pointer; the code shown here never sets or reads it.
   */
  protected ValueHolder overTarget = new ValueHolder();

  /**
   * Most recently selected item.
   */
  protected ItemHolder activeSelection = new ItemHolder();

  /**
   * Most recently tracked item.
   */
  protected ItemHolder hoverSelection = new ItemHolder();

  protected boolean enabled;

  protected boolean ready;

  /**
   * Event of the last button press.
   */
  protected com.taltarix.misc.Tally lastPoint = new com.taltarix.misc.Tally();

  /**
   * Reference angle, in radians, used to tell the directions
   * of the user's motion apart.
   */
  protected double fieldAngle;

  /**
   * Largest motion, in pixels, that is still treated as a click
   * and not as a drag.
   */
  protected int tolerance;

  private NamedKey stateTracker;

  /**
   * Geometric evaluator.
   */
  private Viewport picker;

  /**
   * Drawing context of the scene.
   */
  private com.taltarix.ivgl.Plotter context;

  /**
   * Forwards data for caller.
   */
  private Visitor dispatcher;

  /**
   * Show notifications in the standard output stream.
   */
  private boolean debug = false;

  public MouseController(com.taltarix.ivgl.Plotter c, Visitor consumer) {
    context = c;
    enabled = false;
    ready = false;
    // Both sides of hitZone's diagonal band are derived from this angle: tan(0.52432) is about
    // 0.578 and its inverse about 1.73.
    fieldAngle = 0.52432; // 30 deg
    tolerance = 10;
    dispatcher = consumer;
  }

  /**
   * value must be a Viewport, or the cast throws ClassCastException.
   */
  public void handle(Object value) {
    ((Viewport) value).restore();
  }

  /**
   * Acts only when the release hits the same item that the press grabbed. Any other release leaves
   * selection and expansion unchanged.
   */
  public void handleEvent(SceneNode pHitIO, com.taltarix.misc.Tally e) {
    stateTracker = context.getRenderer().getRoot();
    if ((pHitIO != null) && grabbed.getValue() == pHitIO) {
      GroupNode pActiveIO = pHitIO.getGroup();
      if ((pActiveIO != null) && ((e.flags & 4L) != 0L)) {

        // The hover reference is updated before any selection change, so both holders point at the
        // group after a toggle.
        track(pActiveIO);
        if ((e.flags & 1L) == 0L) {
          if ((e.flags & 2L) != 0L) {

            activeSelection.setCurrent(pActiveIO);
            if (pActiveIO.isExpanded()) {
              // Collapsing also deselects every child through setExpanded(false).
              stateTracker.collapse(pActiveIO);
              pActiveIO.setExpanded(false);
            } else {
              stateTracker.expand(pActiveIO);
              // Expanding selects only the hit item and dispatches the event for it.
              pActiveIO.activate(pHitIO, e);
            }
          } else {

            activeSelection.setCurrent(pActiveIO);
          }
        }
      } else if ((e.flags & 4L) != 0L) {
        pHitIO.dispatchEvent(e);
      } else {
        pHitIO.startAnimation(e);
      }
    } else {
      stateTracker.size();
    }
  }

  public void forwardTo(SceneNode pItem, SceneNode pItem2) {
    pItem2.canContain(pItem);
  }

  public void applyIndex(SceneNode target, int index) {
    if (target == null) {
      return;
    }
    target.dispatchIndex(index);
  }

  /**
   * Presses are ignored while an animation runs, so grabbed stays null and the matching release
   * does nothing.
   */
  public void mouseDown(com.taltarix.misc.Tally e) {
    log("mouseButtonDown");
    if (Animator.isInProgress()) {
      return;
    }
    picker = context.getRenderer().getViewport();
    context.setEvent(e);
    // Copied (callers reuse one Tally) as the reference point for hitZone on the next release.
    keep(e);
    SceneNode item = picker.pick(e);
    if (item != null) {
      SceneNode target = item.getTarget();
      target.updateHover(true, e);
      // The target, not the raw pick, is grabbed, so handleEvent compares against getTarget()
      // results.
      grabbed.setValue(target);
      context.getRenderer().invalidate("mouseButtonDown");
      target.updateFromMatrix(e);
    }
  }

  public void mouseUp(com.taltarix.misc.Tally e) {
    picker = context.getRenderer().getViewport();
    context.setEvent(e);
    {
      if (grabbed.getValue() != null) {
        if ((e.flags & 4L) != 0L) {
          SceneNode hit = picker.pick(e);

          if (hit != null) {
            hit = hit.getTarget();
          }

          // Zone 1 is a click, and zones 2 to 9 are passed to the grabbed item as an index.
          int zone = hitZone(hit, e);
          switch (zone) {
            case 1:
              if (hit != null) {
                Object data[] = { hit, e };
                Event appEvent = new Event("mouseClick", data);
                dispatcher.accept(appEvent);
                handleEvent(hit, e);
              } else {
                System.out.println("ERROR: mouseButtonUp: IV_CLICK: pHitIO null ");
              }
              break;
            case 10:
              forwardTo(grabbed.getValue(), hit);
              break;
            default:
              // applyIndex ignores a null target, so a lost grab cannot fail here.
              applyIndex(grabbed.getValue(), zone);
              break;
          }
        } else if ((e.flags & 8L) != 0L) {
          SceneNode hit = picker.pick(e);

          if (hit != null) {
            hit = hit.getTarget();
          }

          handleEvent(hit, e);
        }
      }
    }
    // The grab is always released after a button-up, so the next press starts fresh.
    if (grabbed.getValue() != null) {
      {
        // The hover flag is cleared before the reference is dropped; the other order would lose
        // the item.
        grabbed.getValue().updateHover(false, null);
        grabbed.setValue(null);
      }
    }
  }

  public void doubleClick(com.taltarix.misc.Tally e) {
    picker = context.getRenderer().getViewport();
    keep(e);

    if ((e.flags & 4L) != 0L) {
      SceneNode hit = picker.pick(e);

      // No event is sent when nothing is picked.
      if (hit != null) {
        SceneNode target = hit.getTarget();
        Object data[] = { target, e };
        Event appEvent = new Event("doubleClick", data);
        dispatcher.accept(appEvent);
      }
    }
  }

  /**
   * Save a reference to the item under the cursor.
   */
  public void track(GroupNode pActiveIO) {
    hoverSelection.setCurrent(pActiveIO);
  }

  /**
   * Classifies the motion since the last button press: 1 for no
   * motion, 2 to 9 for the eight directions, 0 otherwise.
   */
  public int hitZone(SceneNode hit, com.taltarix.misc.Tally e) {
    double inner = Math.tan(fieldAngle);
    double outer = 1 / inner;
    int dx, dy, dxa, dya, quadrant, slopeClass;
    double slope;

    dx = e.x - lastPoint.x;
    // Negated so that a positive dy points against the growth of e.y.
    dy = -(e.y - lastPoint.y);
    dxa = Math.abs(dx);
    dya = Math.abs(dy);

    if (dxa <= tolerance && dya <= tolerance) {
      return 1;
    }
    // A purely vertical move gets a huge slope, so it falls in the steep class.
    slope = (dxa != 0) ? Math.abs(dya / (double) dxa) : 65535.0;
    // A zero dy counts as not positive. For example, dx 20 with dy 0 gives quadrant 4.
    quadrant = (dx > 0) ? ((dy > 0) ? 1 : 4) : ((dy > 0) ? 2 : 3);

    // Example: dx 20 and dy 5 give slope 0.25, below inner, so the class is flat. With quadrant 1
    // the result is zone 2.
    slopeClass = (slope > outer) ? 3 : (slope > inner) ? 2 : 1;
    if ((slopeClass == 1) && ((quadrant == 1) || (quadrant == 4))) {
      return 2;
    } else if ((slopeClass == 3) && ((quadrant == 1) || (quadrant == 2))) {
      return 4;
    } else if ((slopeClass == 1) && ((quadrant == 2) || (quadrant == 3))) {
      return 6;
    } else if ((slopeClass == 3) && ((quadrant == 3) || (quadrant == 4))) {
      return 8;
    } else if (slopeClass == 2) {
      switch (quadrant) {
        case 1:
          return 3;
        case 2:
          return 5;
        case 3:
          return 7;
        case 4:
          return 9;
        default:
          break;
      }
    }
    return 0;
  }

  private void keep(com.taltarix.misc.Tally e) {
    lastPoint.flags = e.flags;
    lastPoint.x = e.x;
    lastPoint.y = e.y;
    lastPoint.z = e.z;
  }

  private void log(String string) {
    if (debug) {
      System.out.println(this.getClass().getName() + ": "
              + string);
    }
  }

  public void mouseOver(com.taltarix.misc.Tally evt) {
    if (Animator.isInProgress()) {
      return;
    }
    if (Renderer.isBusy()) {
      return;
    }
    if (context.getRenderer() == null) {
      return;
    }
    picker = context.getRenderer().getViewport();
    if (picker == null) {
      return;
    }
    context.setEvent(evt);

    SceneNode hit = picker.pick(evt);

    // The hit may be null. The event is still sent with it.
    Object data[] = { hit, evt };
    Event appEvent = new Event("mouseOver", data);
    dispatcher.accept(appEvent);
  }
}
