/*
 * Stand-in for the old JOGL API (net.java.games.jogl), which is not available here.
 * Compile-only: no OpenGL runs in this build, and the library takes its Java2D path.
 */
package net.java.games.jogl;

public interface GLDrawable
{
	GL getGL();
	GLU getGLU();
	void display();
}
