/*
 * Renders a JOGL scene by rebuilding the perspective projection and camera from stored values on
 * each display call, then asking the host Renderer to refresh with the tag "paint". setPerspective
 * and setLookAt only store numbers, so they take effect at the next display. Picking reuses the
 * same display path: pick sets a flag and the target pixel and triggers display on the drawable
 * saved by init; display then draws with depth testing, reads the depth under that pixel and
 * unprojects it into scene coordinates held in pickResult. setHost must come before init, because
 * init reads the host's viewport, and pick needs init to have stored the drawable.
 */
package com.taltarix.jogl;

import com.taltarix.ivcore.Renderer;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLDrawable;
import net.java.games.jogl.GLEventListener;
import net.java.games.jogl.GLU;
import net.java.games.jogl.util.GLUT;

class SceneRenderer implements GLEventListener {
	private boolean debug = false;
	private int pickX = 0;
	private int pickY = 0;
	private boolean picking = false;
	/**
	 * Starts as zeros, so a pick that gets no picking pass returns the point (0, 0, 0).
	 */
	private double[] pickResult = new double[3];
	private GLDrawable drawable;
	private Renderer host;
    private double eyeX;
    private double eyeY;
    private double eyeZ;
    private double centerX;
    private double centerY;
    private double centerZ;
    private double fovy;
    private double aspect;
    private double zNear;
    private double zFar;

    public SceneRenderer() {}
    
    public void setPerspective(double fovy, double aspect, double zNear, double zFar)
    {
    	this.fovy = fovy;
    	this.aspect = aspect;
    	this.zNear = zNear;
    	this.zFar = zFar;
    }
    
    public void setLookAt(double eyeX, double eyeY, double eyeZ, double centerX, double centerY, double centerZ)
    {
    	this.eyeX = eyeX;
    	this.eyeY = eyeY;
    	this.eyeZ = eyeZ;
    	this.centerX = centerX;
    	this.centerY = centerY;
    	this.centerZ = centerZ;
    }
    
    /**
	 * Sets the host.
	 * @param host The host to set
	 */
	public void setHost(Renderer host)
	{
		this.host = host;
	}
	
	/**
	 * Reads the current modelview and projection matrices and the viewport, samples the depth
	 * buffer at the pixel, and unprojects the window position with that depth into a scene point.
	 */
	private double[] pickPoint(GL gl, GLU glu, int px, int py)
	{
		int viewport[] = new int[4];
		double mvmatrix[] = new double[16];
		double projmatrix[] = new double[16];
		
		double wx[] = new double[1];
		double wy[] = new double[1];
		double wz[] = new double[1];
		
		gl.glGetDoublev( GL.GL_MODELVIEW_MATRIX, mvmatrix );
		gl.glGetDoublev( GL.GL_PROJECTION_MATRIX, projmatrix );
		gl.glGetIntegerv( GL.GL_VIEWPORT, viewport );
		
		float winX = px;
		// AWT rows count down from the top but GL window rows count up from the bottom, so py is
		// flipped against the viewport height; with a height of 600, py 100 becomes row 500.
		float winY = viewport[3] - py;
		float[] winZ = new float[1];
		
		gl.glReadPixels(px, (int)winY, 1, 1, GL.GL_DEPTH_COMPONENT, GL.GL_FLOAT, winZ);
		
		glu.gluUnProject(winX, winY, winZ[0], mvmatrix, projmatrix, viewport, wx, wy, wz);
		
		double coords[] = new double[3];
		
		coords[0] = wx[0];
		coords[1] = wy[0];
		coords[2] = wz[0];
		
		return coords;
	}
	
	/**
	 * Returns whatever pickResult holds after the display call; the flag is cleared again so later
	 * displays skip the picking pass.
	 */
	double[] pick(int px, int py)
	{
		picking = true;
		pickX = px;
		pickY = py;
		drawable.display();
		picking = false;
		return pickResult;
	}
	
    public void init(GLDrawable drawable) {
    	this.drawable = drawable;
        GL gl = drawable.getGL();
        host.getViewport().applyBounds();
        host.getViewport().apply();
    }
    
    public void reshape(GLDrawable drawable,
        int x,
        int y,
        int width,
        int height) {
    }
    
    public void display(GLDrawable drawable) {
        DisplayState.setDisplaying(true);
        GL gl = drawable.getGL();
        GLU glu = drawable.getGLU();
        GLUT glut = new GLUT();
        gl.glMatrixMode(GL.GL_PROJECTION);
        gl.glLoadIdentity();
        glu.gluPerspective(fovy, aspect, zNear, zFar);
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glLoadIdentity();
        glu.gluLookAt(eyeX, eyeY, eyeZ, centerX, centerY, centerZ, 0, 1, 0);
        // The picking pass draws with depth testing on so the depth buffer holds the nearest
        // surface before it is sampled, then turns depth testing off again.
        if (picking) {
        	gl.glClear( GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
        	gl.glEnable(GL.GL_DEPTH_TEST);
        	host.refresh("paint");
        	pickResult = pickPoint(gl, glu, pickX, pickY);
        	gl.glDisable(GL.GL_DEPTH_TEST);
        }
        if (host != null) {
        	host.refresh("paint");
        }
    }
    
    public void displayChanged(GLDrawable drawable,
        boolean modeChanged,
        boolean deviceChanged) {
        log("displayChanged");
    }
    
    private void log(String msg) {
        if (debug) {
            System.out.println(getClass().getName() + ": " + msg);
        }
    }
}
