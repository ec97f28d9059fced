/*
 * Abstract scene item that adds selection, hover, group membership and an optional CompositeNode
 * listener to ViewItem. Events, index requests and redraws go to the listener when one is set, and
 * redraw then applies this node's own transformation to the shared Plotter. pickHit matches this
 * node against a buffer of hit records, and startAnimation builds a Camera and a Task that move
 * the view toward the node unless the listener's checkHit claims the call.
 */
package com.taltarix.ivcore;

/**
 * Base class for high-level IVGL contents.
 */
public abstract class SceneNode
        extends ViewItem implements ActionHandler {
  protected boolean enabled, selected, hovered;
  protected int pickTolerance;
  protected com.taltarix.ivgl.Plotter context;
  protected GroupNode group;
  protected CompositeNode listener;

  /**
   * Camera of the running focus animation.
   */
  private Camera viewState;

  private com.taltarix.misc.ProgressTimer timer;

  private Task animator;
  private com.taltarix.matrix.Vector4 modelMatrix = new com.taltarix.matrix.Vector4();
  private com.taltarix.matrix.Vector4 viewMatrix2 = new com.taltarix.matrix.Vector4();
  private com.taltarix.matrix.Vector4 centerMatrix = new com.taltarix.matrix.Vector4();
  private com.taltarix.matrix.Vector4 screenCenter;
  private com.taltarix.matrix.Matrix4 transformStack = new com.taltarix.matrix.Matrix4();
  private static final com.taltarix.matrix.Matrix4 IDENTITY_MATRIX = new com.taltarix.matrix.Matrix4();

  public SceneNode(com.taltarix.ivgl.Plotter c) {
    context = c;
    enabled = false;
    selected = false;
    hovered = false;
    pickTolerance = 4;
    group = null;
    listener = null;
  }

  public void handle(Object data) {

  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean isSelected() {
    return selected;
  }

  public void apply(GroupNode pGroup) {
    group = pGroup;
  }

  public GroupNode getGroup() {
    return group;
  }

  public void setListener(CompositeNode tTarget) {
    listener = tTarget;
  }

  public CompositeNode getListener() {
    return listener;
  }

  public boolean remove(SceneNode node) {
    // This node holds no children, so removal succeeds only for itself or null.
    return ((node == this) || (node == null));
  }

  /**
   * Looks for this node's hash code among the names of the hit
   * records; each record holds a name count, two more words and
   * then the names.
   */
  public SceneNode pickHit(int[] hits, int hitCount, com.taltarix.misc.Scale closest) {
    // The hash code is the value searched for among the names of the records.
    int signature = hashCode();
    int j, record = 0;
    for (int i = 0; i < hitCount; i++) {
      for (j = 0; j < hits[record]; j++) {
        if (signature == hits[record + 3 + j]) {

          closest.factor = (float) depth;
          return this;
        }
      }
      // Steps over the three leading words and the names; for hits {2, a, b, n1, n2, 1, a, b, n3}
      // the first record's names sit at 3 and 4, and the next record starts at 0 + 3 + 2 = 5, with
      // its name at 8.
      record += 3 + hits[record];
    }
    return null;
  }

  /**
   * Sets the hover state.
   */
  public boolean updateHover(boolean newhover, com.taltarix.misc.Tally last) {
    hovered = newhover;
    return true;
  }

  public SceneNode getTarget() {
    return this;
  }

  public void refresh(boolean settings) {
    // The push and pop keep the matrix changes of redraw from reaching later drawing, and readFrom
    // reads the context while they are still in place.
    context.pushMatrix();
    redraw();
    readFrom(context);
    context.popMatrix();
  }

  public void dispatchEvent(com.taltarix.misc.Tally last) {
    if (listener != null) {
      listener.checkPick(this, this, last);
    }
  }

  public void startAnimation(com.taltarix.misc.Tally last) {
    // When the listener's checkHit returns true it has taken the event, and no animation starts.
    if ((listener != null) && (listener.checkHit(this, this))) {
    } else {
      // Half of the offset on each axis gives the centre of the item.
      screenCenter = new com.taltarix.matrix.Vector4(
              offset.getX() / 2.0, offset.getY() / 2.0, 0.0, 1.0);
      viewState = new Camera(context.getRenderer().getViewport());

      centerMatrix.set(TransformUtil.transformOrigin(context, this));
      context.pushMatrix();
      context.setMatrixMode(2);
      // Starting from the identity matrix leaves only this node's transformation in the context
      // after redraw.
      transformStack.set(IDENTITY_MATRIX);
      context.loadMatrix(transformStack);
      redraw();
      transformStack.set(context.getMatrix());
      context.popMatrix();

      viewMatrix2.set(transformStack.transform(screenCenter));
      // The model point lies along the direction from transformOrigin, scaled by computeRadius,
      // away from the view point.
      modelMatrix.set(viewMatrix2.plus(
              centerMatrix.scale(computeRadius())));
      viewState.setModel(modelMatrix);
      viewState.setView(viewMatrix2);
      timer = new com.taltarix.misc.ProgressTimer(1000L);
      animator = new Task(timer, null, this, context.getRenderer().getViewport());
      animator.addListener(viewState);
      animator.onStart(context.getRenderer());
    }
  }

  public boolean canContain(SceneNode what) {
    return false;
  }

  public void updateFromMatrix(com.taltarix.misc.Tally last) {
  }

  public double computeRadius() {
    // For an offset of 30 by 15 the radius is (30 + 15) / 1.5 = 30.
    return (offset.getX() + offset.getY()) / 1.5;
  }

  public void dispatchIndex(int desiredIndex) {
    if (listener != null) {
      listener.checkIndex(this, this, desiredIndex);
    }
  }

  /**
   * Lets the listener prepare and applies this node's
   * transformation to the context.
   */
  public void redraw() {
    // The listener draws first, so its transformation comes before this node's own.
    if (listener != null) {
      listener.redraw();
    }
    apply(context);
  }

  public boolean isPickable() {
    return false;
  }
}
