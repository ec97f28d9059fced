/*
 * Carries the parent and the attached child from CompositeNode.attach to handle.
 */
package com.taltarix.ivcore;

class ComponentPair {
	public CompositeNode node;
	public SceneNode behavior;
}
