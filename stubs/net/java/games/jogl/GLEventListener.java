/*
 * Stand-in for the old JOGL API (net.java.games.jogl), which is not available here.
 * Compile-only: no OpenGL runs in this build, and the library takes its Java2D path.
 */
package net.java.games.jogl;

public interface GLEventListener extends java.util.EventListener
{
	void init(GLDrawable drawable);
	void display(GLDrawable drawable);
	void reshape(GLDrawable drawable, int x, int y, int width, int height);
	void displayChanged(GLDrawable drawable, boolean modeChanged, boolean deviceChanged);
}
