/*
 * Holds the RenderPass that the Renderer draws; setting the same instance again does nothing.
 */
package com.taltarix.ivcore;

class SceneHolder {

	protected RenderPass target;

	public SceneHolder() {
		target = null;
	}

	public void setTarget(RenderPass inTarget) {
		if (inTarget == target)
			return;
		target = inTarget;
	}

	public RenderPass getTarget() {
		return target;
	}

}
