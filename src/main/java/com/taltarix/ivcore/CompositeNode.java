/*
 * Base for scene-graph nodes that own children, kept in a NamedContainer ordered by a
 * DepthComparator. attach moves a node here from its old parent, converts its pose into this
 * node's frame, and then either animates it through a Task or snaps it into place. Removal
 * searches the direct children first and then each subtree. Rendering, refreshing and picking all
 * walk the children in container order and recurse through each child's own methods, while the
 * check methods pass queries up the parent chain held in listener.
 */
package com.taltarix.ivcore;

import com.taltarix.ivgl.Plotter;
import com.taltarix.matrix.Matrix4;
import com.taltarix.matrix.Vector4;
import com.taltarix.misc.ProgressTimer;
import com.taltarix.misc.Scale;
import com.taltarix.misc.Tally;

public abstract class CompositeNode extends SceneNode implements ActionHandler {

	protected NamedContainer children = new NamedContainer();

	public CompositeNode(Plotter context) {
		super(context);
		children.setComparator(new DepthComparator());
	}

	/**
	 * Runs when an attach animation's Task completes; its data is the ComponentPair built in
	 * attach, so onChildRemoved is called on this node with the attached child. A null argument
	 * does nothing, and an exception, a failed cast included, is printed rather than thrown.
	 */
	public void handle(Object arg) {
		try {
			if (null != arg)
				((ComponentPair) arg).node
						.onChildRemoved(((ComponentPair) arg).behavior);
		} catch (Exception e) {
			System.out.println("Exception in CompositeIO" + e.getMessage());
		}
	}

	/**
	 * A refusal from canAttach returns false with nothing changed, but the child leaves its old
	 * parent and is converted into this frame before canAttachWith is asked.
	 */
	public boolean attach(SceneNode childA, boolean reset) {
		SceneNode oldParent = childA.getListener();

		if (!canAttach(childA))
			return false;
		if (null != oldParent)
			oldParent.remove(childA);
		TransformUtil.applyWorldToModel(context, childA, this);
		// The track takes the converted pose as both start and end; canAttachWith receives it so
		// an override can set them apart, which is what isMoving tests.
		Transformer track = new Transformer(childA);
		if (!canAttachWith(childA, track))
			return false;
		// This parent link is the listener that the check methods forward to.
		childA.setListener(this);
		children.add(childA);
		if (track.isMoving()) {
			// With reset, the Task feeds timer progress to track.onScale on each layout change and
			// calls handle when it is done; without reset, the pose jumps to the end vectors.
			if (reset) {
				Task task;
				ProgressTimer timer;
				ComponentPair input = new ComponentPair();
				timer = new ProgressTimer(1000L);
				input.node = this;
				input.behavior = childA;
				task = new Task(timer, null, this, input);
				task.addListener(track);
				task.onStart(context.getRenderer());
			} else
				track.onScale(1.0);
		}
		return true;
	}

	public void clearChildren() {
		children.clearChildren();
	}

	/**
	 * Compares this node's own hit with the best child hit: own factor 2 against child factor 5
	 * returns this and writes 2 into value, while own factor 6 against child factor 5 keeps the
	 * child with 5. With no child hit, an own hit wins.
	 */
	public SceneNode pickHit(int[] picks, int length, Scale value) {
		boolean found = false;
		SceneNode result = null;
		Scale childValue = new Scale();

		if (null != value) {
			if (null != pickSelf(picks, length, childValue))
				found = true;
			result = pickChildren(picks, length, value);
			if (found)
				if ((null == result) || (childValue.factor < value.factor)) {
					value.factor = childValue.factor;
					result = this;
				}
		} else {
			if (null != pickSelf(picks, length, childValue))
				found = true;
			// With no caller Scale, a local one takes the children's factor so the same rule
			// applies, but no factor is reported back.
			value = new Scale();
			result = pickChildren(picks, length, value);
			if (found)
				if ((null == result) || (childValue.factor < value.factor))
					result = this;
		}

		return result;
	}

	/**
	 * Passing this node clears every child through detach(null).
	 */
	public boolean remove(SceneNode node) {
		boolean result;
		if (node != this) {
			result = removeChild(node);
		} else {
			result = detach(null);
		}
		return result;
	}

	/**
	 * Attaches with animation and reports true whatever attach returned.
	 */
	public boolean canContain(SceneNode child) {
		attach(child, true);
		return true;
	}

	/**
	 * Forwards to the parent with this node as the origin, so the query climbs toward the root; a
	 * node with no parent answers false.
	 */
	public boolean checkPick(SceneNode from, SceneNode fromRoot,
			Tally event) {
		if (null != listener)
			return listener.checkPick(this, fromRoot, event);
		return false;
	}

	public boolean checkHit(SceneNode from, SceneNode fromRoot) {
		if (null != listener)
			return listener.checkHit(this, fromRoot);
		else
			return false;
	}

	public boolean checkIndex(SceneNode from, SceneNode fromRoot, int index) {
		if (null != listener)
			return listener.checkIndex(this, fromRoot, index);
		else
			return false;
	}

	/**
	 * This node draws itself before the matrix push in renderChildren, so its own drawing is not
	 * under its apply.
	 */
	public synchronized void render(Plotter context, int flags) {
		renderSelf(context, flags);
		renderChildren(context, flags);
	}

	@Override
	public void refresh(boolean topOnly) {
		refreshIfNeeded(topOnly);
		propagateEnabled(topOnly);
	}

	/**
	 * Each child is redrawn and then updated from the matrix its redraw left. The container is
	 * sorted again by depth once, after all children.
	 */
	public void updateDisplayList() {
		ChildIterator childItr;

		childItr = new ChildIterator(children);
		SceneNode child = null;
		Matrix4 tMatrix = new Matrix4();
		if (childItr.hasNext())
			child = childItr.next();
		while (null != child) {
			// The push and pop around each child keep one child's redraw from leaving its matrix
			// for the next.
			context.pushMatrix("updateDisplayList");
			child.redraw();
			tMatrix.set(context.getMatrix());
			child.updateFromMatrix(tMatrix);
			context.popMatrix("updateDisplayList");
			if (childItr.hasNext())
				child = childItr.next();
			else
				child = null;
		}
		children.resort();
	}

	/**
	 * Hook that handle calls when an attach animation ends; it is empty here.
	 */
	public void onChildRemoved(SceneNode child) {
	}

	protected boolean canAttach(SceneNode sceneNode) {
		return true;
	}

	protected boolean canAttachWith(SceneNode child, Transformer track) {
		return true;
	}

	/**
	 * Children render inside one pushed matrix that carries this node's apply, so they draw in its
	 * frame, and the pop restores the caller's matrix.
	 */
	protected void renderChildren(Plotter context, int flags) {
		ChildIterator childIterator = new ChildIterator(children);
		SceneNode currentChild = null;
		if (childIterator.hasNext())
			currentChild = childIterator.next();
		context.pushMatrix();
		apply(context);
		while (null != currentChild) {
			currentChild.render(context, flags);
			if (childIterator.hasNext())
				currentChild = childIterator.next();
			else
				currentChild = null;
		}
		context.popMatrix();
	}

	protected void renderSelf(Plotter context, int flags) {
	}

	/**
	 * A null or self argument clears every child and returns true; any other node returns false
	 * and nothing changes.
	 */
	protected boolean detach(SceneNode childA) {
		if ((null != childA)
				&& (childA != this)) {
			return false;
		} else {
			clearChildren();
			return true;
		}
	}

	/**
	 * Direct children are checked first, then each child's subtree through remove. A
	 * remove result of 0 or more accepts, -2 keeps looking, and any other value rejects.
	 */
	protected boolean removeChild(SceneNode candidate) {
		ChildIterator childItr;
		int foundIndex;
		SceneNode currentChild;
		boolean result = false;
		Vector4 childMatrix;
		Vector4 myWorldMatrix;
		Matrix4 inParentsLocal = new Matrix4();
		Matrix4 current = new Matrix4();
		Vector4 newLocalMatrix = new Vector4();

		/* See if candidate is some direct child of the composite. */
		childItr = new ChildIterator(children);
		currentChild = null;
		if (childItr.hasNext())
			currentChild = childItr.next();
		while (null != currentChild) {
			if (candidate == currentChild) {
				// A -1 here ends the whole search at once, without trying the subtrees.
				foundIndex = children.remove(candidate);
				if (0 <= foundIndex) {
					/*
					 * Transform the candidate so that it remains invariant in
					 * its new parent.
					 */
					if (null != candidate) {

						childMatrix = candidate.getTranslation();
						myWorldMatrix = candidate.getPosition();

						context.pushMatrix();
						context.setMatrixMode(2);
						// Reading the matrix before and after redraw isolates this node's own
						// transform, which is current times the earlier inverse; applied to the
						// old translation, it keeps the child in place once that transform no
						// longer applies to it.
						current.set(context.getMatrix());
						inParentsLocal.set(current.inverse());
						redraw();
						current.set(context.getMatrix());
						newLocalMatrix.set(current.multiply(
								inParentsLocal).transform(childMatrix));

						context.popMatrix();
						candidate.setTranslation(newLocalMatrix);
						// The saved position is scaled by this node's computeRadius before it is
						// written back.
						myWorldMatrix.scale(computeRadius());
						candidate.setPosition(myWorldMatrix);
					}
					return true;
				} else if (-2 != foundIndex) {
					return false;
				}
			}
			if (childItr.hasNext())
				currentChild = childItr.next();
			else
				currentChild = null;
		}

		/* See if candidate is some indirect child of the composite. */
		childItr = new ChildIterator(children);
		currentChild = null;
		if (childItr.hasNext())
			currentChild = childItr.next();
		while (null != currentChild) {
			// The first child whose subtree reports success ends the walk.
			if (currentChild.remove(candidate)) {
				result = true;
				break;
			}
			if (childItr.hasNext())
				currentChild = childItr.next();
			else
				currentChild = null;
		}

		return result;
	}

	protected void refreshIfNeeded(boolean topOnly) {
		if (!topOnly)
			updateDisplayList();
	}

	protected void propagateEnabled(boolean topOnly) {
		ChildIterator iter = null;
		SceneNode currentChild = null;

		iter = new ChildIterator(children);
		if (iter.hasNext())
			currentChild = iter.next();
		while (null != currentChild) {
			currentChild.refresh(topOnly);
			if (iter.hasNext())
				currentChild = iter.next();
			else
				currentChild = null;
		}
	}

	protected SceneNode pickSelf(int _pickData[], int length,
			Scale zMax) {
		return super.pickHit(_pickData, length, zMax);
	}

	/**
	 * zMax starts at negative infinity so that the first hit wins, and a later hit replaces it
	 * only with a strictly larger factor, so ties keep the earlier child. With children at 3 and
	 * 5, the second is returned with zMax 5; with no hit, the result is null and zMax stays at
	 * negative infinity.
	 */
	protected SceneNode pickChildren(int _pickData[], int length,
			Scale zMax) {
		ChildIterator childItr;

		SceneNode subFound = null;
		SceneNode childFound = null;

		Scale childValue = new Scale();
		zMax.factor = Float.NEGATIVE_INFINITY;
		childItr = new ChildIterator(children);
		SceneNode child = null;
		if (childItr.hasNext())
			child = childItr.next();
		while (null != child) {
			subFound = child.pickHit(_pickData, length, childValue);
			if (null != subFound)
				if (childValue.factor > zMax.factor) {
					childFound = subFound;
					zMax.factor = childValue.factor;
				}
			if (childItr.hasNext())
				child = childItr.next();
			else
				child = null;
		}

		return childFound;
	}
	
}
