/*
 * Stand-in for the old JOGL API (net.java.games.jogl), which is not available here.
 * Compile-only: no OpenGL runs in this build, and the library takes its Java2D path.
 */
package net.java.games.jogl;

public interface GL
{
	int GL_LINES = 0x0001;
	int GL_TRIANGLES = 0x0004;
	int GL_QUADS = 0x0007;
	int GL_DEPTH_BUFFER_BIT = 0x0100;
	int GL_DEPTH_TEST = 0x0B71;
	int GL_VIEWPORT = 0x0BA2;
	int GL_MODELVIEW_MATRIX = 0x0BA6;
	int GL_PROJECTION_MATRIX = 0x0BA7;
	int GL_TEXTURE_2D = 0x0DE1;
	int GL_FLOAT = 0x1406;
	int GL_MODELVIEW = 0x1700;
	int GL_PROJECTION = 0x1701;
	int GL_DEPTH_COMPONENT = 0x1902;
	int GL_COLOR_BUFFER_BIT = 0x4000;

	void glBegin(int mode);
	void glEnd();
	void glBindTexture(int target, int texture);
	void glClear(int mask);
	void glColor3fv(float[] v);
	void glDisable(int cap);
	void glEnable(int cap);
	void glGetDoublev(int pname, double[] params);
	void glGetIntegerv(int pname, int[] params);
	void glLoadIdentity();
	void glMatrixMode(int mode);
	void glReadPixels(int x, int y, int width, int height, int format, int type, float[] pixels);
	void glTexCoord2f(float s, float t);
	void glVertex3f(float x, float y, float z);
	void glVertex4f(float x, float y, float z, float w);
}
