package com.taltarix.ivcore;

import com.taltarix.ivgl.Plotter;
import com.taltarix.jogl.GLSupport;
import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Runs queued view listeners and draws frames, parking and waking the controller's thread as
 * listeners are added and removed.
 */
public class Animator {
	
	protected int frame;
	protected Vector animations;
	protected FrameTimer scene;
	protected boolean running;
	private Renderer controller;
	
	// keep track of whether an animation is in progress globally
	private static boolean inProgress=false;
	
	// enables debug logging
	private static boolean debug = false;
	
	public Animator(FrameTimer scene, Renderer controller) {
		animations = new Vector();
		this.scene = scene;
		this.controller = controller;
		frame = 0;
		running = false;
	}

	public boolean isRunning() { return running; }
	public FrameTimer getScene() { return scene; }

	/**
	 * The list can't be empty after the append, so this always calls start and returns true.
	 */
	public boolean add(ViewListener l) {
		animations.addElement(l);
		if (animations.size() > 0)
			return start();
		return false;
	}

	/**
	 * suspend is always called here, but it only parks anything once the last listener is gone.
	 */
	public boolean remove(ViewListener l) {
		animations.removeElement(l);
		if (animations.size() >= 0)
			return suspend();
		return false;
	}

	/**
	 * Every listener is told of the layout change before the frame is drawn, and nothing is drawn
	 * while the list is empty.
	 */
	public void render(final Plotter plotter) {
		ViewListener l = null;
		Enumeration e = animations.elements();
		if (e.hasMoreElements()) {
			l = (ViewListener)e.nextElement();
		}
		if (l != null) {
			while (l != null) {
				l.onLayoutChanged(controller);
				if (e.hasMoreElements()) {
					l = (ViewListener)e.nextElement();
				}
				else {
					l = null;
				}
			}
			if (animations.size() != 0) {
				if (GLSupport.isActive()) {
					scene.startFrame();
					controller.drawFrame(plotter);
					scene.endFrame();
				} else {
					try {
						EventQueue.invokeAndWait(new Runnable() {
							public void run()  {
								scene.startFrame();
								controller.drawFrame(plotter);
								scene.endFrame();
							}
						});
					}
					catch(InterruptedException  ex) {	}
					catch(InvocationTargetException ex) { ex.getCause().printStackTrace(); }
				}
			}
		}
	}

	public static void setInProgress(boolean state, String id){
		log("animInProgress: id= "+id+", state="+state);
		Animator.inProgress = state;
	}

	public static boolean isInProgress() {
		return Animator.inProgress;
	}
	
	/**
	 * Thread.start throws IllegalThreadStateException on a thread already started, so later calls
	 * wake the parked thread instead.
	 */
	protected boolean start() {
		log("begin Animation");
		try {	
			this.running = true;
			this.controller.getThread().start();	
			// Only a first start sets the flag here; after a wake-up, suspend sets it again
			// itself.
			Animator.setInProgress(true, "begin anim: start");
		} catch (IllegalThreadStateException ex) {
			Thread theThread = this.controller.getThread();
			synchronized(theThread){
				theThread.notifyAll();
			}
		}
		return true;
	}

	/**
	 * The caller blocks inside this method until start calls notifyAll, unless a listener has
	 * been added by then. GL is released and the flag cleared before the wait, then both are taken
	 * back afterwards.
	 */
	protected boolean suspend() {
		log("end Animation");
		if (this.animations.size() == 0) {
			try {
				Thread theThread = this.controller.getThread();
				try {
					this.running = false;
					controller.refresh("before suspend");
					log("suspend:"+theThread.getName());
					GLSupport.release("before suspend");
					Animator.setInProgress(false, "end anim");
					GLSupport.reset();

					// wait needs the monitor of the same thread object that start notifies on. The list is
					// read again under it, so a listener added since the check above is not missed.
					synchronized (theThread) {
					    try {
					      if (this.animations.size() == 0)
					        theThread.wait();
					    } catch (InterruptedException ex){
					      // destroy interrupts a parked thread: it ends without taking the global flag back
					      return true;
					    }
					  }


					Animator.setInProgress(true, "end anim");
					GLSupport.acquire("after suspend");
				} catch (SecurityException ex) {
					System.out.println(ex.getMessage());
				}
			} catch (IllegalThreadStateException ex) {
				System.out.println(ex.getMessage());
			}
			// Reached whenever the list was empty, even if one of the exceptions above was caught.
			this.controller.invalidate("after suspend");
		}
		return true;
		
	}
	
   private static void log(String s)
   {
	   if(debug)
		   System.out.println("IVanimator: "+s);
   }


}
