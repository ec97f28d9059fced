/*
 * Stand-in for the old JOGL API (net.java.games.jogl), which is not available here.
 * Compile-only: no OpenGL runs in this build, and the library takes its Java2D path.
 */
package net.java.games.jogl;

public interface GLU
{
	void gluLookAt(double eyeX, double eyeY, double eyeZ, double centerX, double centerY, double centerZ,
			double upX, double upY, double upZ);
	void gluPerspective(double fovy, double aspect, double zNear, double zFar);
	boolean gluUnProject(double winX, double winY, double winZ, double[] model, double[] proj, int[] viewport,
			double[] objX, double[] objY, double[] objZ);
}
