/*
 * A CompositeNode that also lists attached nodes in children2 and runs update with the scene's
 * FrameTimer on every attach and remove. The children2 change and update come before the
 * base-class work, so update's count already includes or excludes the node.
 */
package com.taltarix.ivcore;

import com.taltarix.ivgl.Plotter;

public abstract class RenderPass extends CompositeNode {

	protected NamedKey defaultStack = new NamedKey();
	protected NamedContainer children2 = new NamedContainer();
	

	public RenderPass(Plotter context) {
		super(context);
	}

	public NamedKey getStack() {
		return defaultStack;
	}

	public boolean attach(SceneNode childA, boolean reset) {
		children2.add(childA);
		// Needs the Renderer's Animator to be set, since the FrameTimer is reached through it.
		update(context.getRenderer().getScene().getScene());
		return super.attach(childA, reset);
	}

	public boolean remove(SceneNode childA) {
		children2.remove(childA);
		update(context.getRenderer().getScene().getScene());
		return super.remove(childA);
	}

	public void update(FrameTimer timer) {
		ChildIterator childItr = new ChildIterator(children2);
		long elements;
		float myFactor;

		SceneNode currentChild = null;
		if (childItr.hasNext())
			currentChild = childItr.next();
		elements = children2.size();
		if (0 < elements) {
			myFactor = (float) (timer.getMaxFrameMs() / (Math.pow(elements, 3) / 3.0));
			while (null != currentChild) {
				int steps = (int) (myFactor * ((Math.pow(elements, 3) - Math
						.pow(elements - 1, 3)) / 3.0));
				if (childItr.hasNext())
					currentChild = childItr.next();
				else
					currentChild = null;
				--elements;
			}
		}
	}

}
