package com.taltarix.timewall;

import com.taltarix.ivcore.Animator;
import com.taltarix.ivcore.Event;
import com.taltarix.ivcore.FrameTimer;
import com.taltarix.ivcore.MouseController;
import com.taltarix.ivcore.Renderer;
import com.taltarix.ivcore.SceneNode;
import com.taltarix.ivcore.Viewport;
import com.taltarix.ivcore.Visitor;
import com.taltarix.ivgl.Plotter;
import com.taltarix.jogl.JoglPanels;
import com.taltarix.matrix.Vector4;
import com.taltarix.misc.Tally;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.Method;

import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;

/**
 * Swing component that hosts a TimeWall.
 */
public final class TimeWallPanel extends javax.swing.JComponent implements MouseMotionListener, MouseListener {
	
	/** Debug logging mode */
	private boolean debug = false;
	/** The timeline model instance */
	private transient TimeWall timeWall;
	/** Eye point of the timeline's virtual camera */
	private transient Vector4 eyePoint = new Vector4();
	/** Centre point the camera looks at */
	private transient Vector4 centerPoint = new Vector4();
	/** Handles scene rendering operations*/
	private transient Renderer renderContext;
	/** Rendering engine that owns the render context */
	private transient Plotter glRenderer;
	/** Describes the timeline viewport*/
	private transient Viewport renderParams;
	/** Changes timeline state in response to events*/
	private transient TimeWallController controller;
	/** Controller for tool tip behavior */
	private transient TooltipController controlHandler;
	/** Render thread */
	private transient Thread renderThread;
	/** Thread condition flag */
	private transient boolean running = true;
	/** Tooltip mode */
	private transient boolean tooltipsEnabled = true;
	/** A custom tooltip to be used */
	private transient String tooltipText = null;
	/** Initialization state */
	private transient boolean initialized = false;
	/** Rendering mode */
	private String mode = "Icon";
	/** Mouse interaction flag (clear when released) */
	private boolean dragged = false;
	/** Position when mouse was pressed */
	private long pressedXValue = 0;

	/** The GLCanvas used in this composite component. */
	private transient Component glComponent;
	/** Swing panel used when JOGL is not available */
	private JPanel swingPanel=null;
	/** Current width */
	private int width;
	/** Current height */
	private int height;
	/** Current bounds */
	private Rectangle bounds = new Rectangle();
	/** Aspect ratio */
	private double aspect;
	/** Display setup flag */
	private boolean useGl = false;
	
	/** 
	 * Time wall panel.
	 * @param w the initial width
	 * @param h the initial height
	 */
	public TimeWallPanel(int w, int h) {
		// Builds the model, plotter, animator and controller before picking a display path,
		// because both paths and initListeners use them.
		log("TimeWallPanel: w=" + w + " h=" + h);


		width = w;
		height = h;
		
		timeWall = new TimeWall();
		timeWall.setPanel(this);
		
		// The render context comes from the plotter, so the plotter must exist before the animator
		// and controller are built.
		glRenderer = new Plotter(this);
		renderContext = glRenderer.getRenderer();
		FrameTimer ft = new FrameTimer();
		Animator animator = new Animator(ft, renderContext);
		renderContext.setScene(animator);
		controller = new TimeWallController(glRenderer, timeWall, renderContext);
		controller.showMessage(mode);
		
		// Without JOGL the Swing panel is only created here and is added in initDisplay on the
		// first paint. With JOGL the canvas is added and the display set up at once.
		if(!JoglPanels.isAvailable()) {
			log("no jogl");
			swingPanel = new JPanel();
			
		} else {
			useGl = true;
			glComponent = JoglPanels.createCanvas(w, h, renderContext);
			setLayout(new BorderLayout());
			add(glComponent);
			initDisplay();
		}
		
		// Runs last because the overridden addMouseListener routes to glComponent when it is set,
		// so the canvas must already exist.
		initListeners();
	}

	/**
	 * Construct the timeline using default dimensions.
	 * @see #TimeWallPanel(int, int) 
	 */
	public TimeWallPanel() {
		this(100, 100);
	}

	/** Reset the size */
	public void setSize(int newWidth, int newHeight) {
		super.setSize(newWidth, newHeight);
		// Goes through setSize(Rectangle) so the stored width, height and render clip follow the
		// new size.
		setSize(new Rectangle(newWidth, newHeight));
		if (glComponent != null) {
			glComponent.setSize(newWidth, newHeight);
		}
	}

	/** Reset the size/location; the view takes only the size, as it is the panel's own. */
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		setSize(new Rectangle(w, h));
	}

	/** Reset the size/location; the view takes only the size, as it is the panel's own. */
	public void setBounds(Rectangle newBounds) {
		super.setBounds(newBounds);
		setSize(new Rectangle(newBounds.getSize()));
	}

	/** Handle size changes */
	public void setSize(Rectangle newBounds) {		
		width = newBounds.width; 
		height = newBounds.height;
		log("setSize: w=" + newBounds.width + " h=" + newBounds.height);
		if (swingPanel != null) {
			swingPanel.setSize(newBounds.width, newBounds.height);
			repaint();
		} else {
			if (glComponent != null) {
				renderContext.setClip(newBounds, newBounds);
			}
		}
		// Until initializeWall finishes, only the stored size and clip change. View bounds and
		// rendering are skipped.
		if(!initialized) {
			return;
		}
		
	    glRenderer.setViewBounds(newBounds);
		if (JoglPanels.isAvailable()) {
			// skip the reshape while an animation is running
			if (Animator.isInProgress()) {
				return;
			}
			
			JoglPanels.reshape("componentResized - reshape");
		}
		if (JoglPanels.isAvailable()) {
			// In JOGL mode getGraphics returns null, so the plotter receives null here.
			glRenderer.render(getGraphics());
		}
		renderContext.setClip(newBounds, newBounds);
	}

	/**
	 * Retrieve a handle to the timeline model instance managed by the panel.
	 * @return the timeline model instance
	 */
	public TimeWall getTimeWall() {
		return timeWall;
	}

	/** Either let lightweight default tooltips to be disabled or use our own */
	public void setTooltips(boolean b) {
		tooltipsEnabled = b;
		if (controlHandler != null) {
			controlHandler.setEnabled(b);
		}

		// A non-null tooltip text registers this component with the Swing tooltip manager and null
		// unregisters it. Only the Swing path with tooltips on uses Swing tooltips.
		this.setToolTipText(tooltipsEnabled && !JoglPanels.isAvailable() ? "" : null);
	}

	private static Method toolTipMethod = null;
	public String getToolTipText(MouseEvent event) {
		// With tooltips enabled, this returns the Swing text without JOGL and null with JOGL. Only
		// when they are disabled is the card under the pointer hit-tested.
		if(!JoglPanels.isAvailable() && tooltipsEnabled) {
			return super.getToolTipText(event);
		} else if (tooltipsEnabled) {
			return null;
		}
		// Assumes every card hitTestCard returns is a DefaultCard.
		DefaultCard ds = (DefaultCard)timeWall.hitTestCard(event.getX(), event.getY());
		return ds == null ? null : ds.getTooltip();
	}

	public String getToolTipText() {
		if(!JoglPanels.isAvailable() && tooltipsEnabled) {
			return super.getToolTipText();
		} 
		// With tooltips disabled this returns the text cached by mouseMoved.
		return tooltipsEnabled ? null : tooltipText;
	}

	public void repaint() {
		if(JoglPanels.isAvailable()) {
			JoglPanels.requestRepaint();
		} else {
			super.repaint();
		}
	}
	
	/** 
	 * Forces an immediate relayout and repaint.
	 */
	void resetLayout() {
		initializeWall(null);
		repaint();
	}

	public void paint(java.awt.Graphics g) {
		// Only the Swing path paints here. The first paint, before a render thread exists, sets up
		// the display instead of drawing.
		if(!JoglPanels.isAvailable()) {
			if(renderThread == null) {	
				initDisplay();
				// useGl is still false before initAfterDisplay runs, because initAfterDisplay is
				// what sets it.
				if(!useGl) {
					initAfterDisplay();
				}
			} else {
				glRenderer.render(g);
				if (renderContext != null) {
					renderContext.refresh("paint");
				}
			}
		}
		
	}
	
	/**
	 * While a GL canvas exists, listeners attach to the canvas added over this component instead
	 * of to this component.
	 */
	public void addMouseListener(MouseListener mml) {
		if(glComponent == null) {
			super.addMouseListener(mml);
		} else {
			this.glComponent.addMouseListener(mml);
		}
	}
	public void removeMouseListener(MouseListener mml) {
		if(glComponent == null) {
			super.removeMouseListener(mml);
		} else {
			this.glComponent.removeMouseListener(mml);
		}
	}
	public void addMouseMotionListener(MouseMotionListener mml) {
		if(glComponent == null) {
			super.addMouseMotionListener(mml);
		} else {
			this.glComponent.addMouseMotionListener(mml);
		}
	}
	public void removeMouseMotionListener(MouseMotionListener mml) {
		if(glComponent == null) {
			super.removeMouseMotionListener(mml);
		} else {
			this.glComponent.removeMouseMotionListener(mml);
		}
	}

	/**
	 * Drags relative to the x-axis value saved in mousePressed. Setting dragged makes
	 * mouseReleased skip click handling.
	 */
	public void mouseDragged(MouseEvent ev) {
		timeWall.moveToPoint(pressedXValue, ev.getPoint());
		dragged = true;
	}

	private transient Object pressedCard;
	public void mouseMoved(MouseEvent evt) {
		// Caches the card tooltip while Swing tooltips are disabled, for getToolTipText().
		if(!tooltipsEnabled) {
			tooltipText = getToolTipText(evt);
		}
		if(JoglPanels.isAvailable()) {
			mouseMoveHandler.mouseMoved(evt);
		} else {
			Object lastEntered = timeWall.hitTestCard(evt.getX(), evt.getY());
			if(lastEntered != null) {
				// The shared ToolTipManager is application-wide, so this toggles tooltips for
				// every component.
				ToolTipManager.sharedInstance().setEnabled(true);
				this.setToolTipText(((DefaultCard)lastEntered).getTooltip());
			} else {
				ToolTipManager.sharedInstance().setEnabled(false);
			}
		}
	}
	
	public JToolTip createToolTip() {
		JToolTip toolTip = new MultiLineToolTip();
		if(timeWall.getDataModel() instanceof DefaultTimeWallModel) {
			DefaultTimeWallModel model = (DefaultTimeWallModel)timeWall.getDataModel();
			// Font size is fixed at 12 points. Only the face and boldness come from the model.
			toolTip.setFont(new java.awt.Font(model.getTooltipFontName(), 
				(model.isTooltipFontBold()) ? java.awt.Font.BOLD : java.awt.Font.PLAIN, 12));
		}
		toolTip.setComponent(this);
		return toolTip;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		// Saves the x-axis value for dragging, then the card under the press, so a release can
		// tell a click from moving off the card.
		this.pressedXValue = timeWall.hitTestXAxisPoint(e.getX(), e.getY());
		pressHandler.mousePressed(e);
		pressedCard = timeWall.hitTestCard(e.getX(), e.getY());
	}

	public void mouseReleased(MouseEvent e) {
		// Selection is cleared on every release, dragged or not.
		timeWall.clearSelected();
		if (!dragged) {
			Object hit = timeWall.hitTestCard(e.getX(), e.getY());
			if (!e.isPopupTrigger()) {
				// A click counts only when the release lands on the pressed card. If the
				// card is not already in view, the wall animates to center it instead.
				if (hit != null && hit.equals(pressedCard)) {
					timeWall.setSelected(timeWall.getDataModel().getId(hit), true);
					if(!controller.isCardInView(timeWall.getDataModel().getId(hit))) {
						timeWall.animateToCenter(timeWall.getDataModel().getId(hit));
					}
				} else {
					long start = timeWall.hitTestXAxisPoint(e.getX(), e.getY());
					// A zero x-axis value is treated as no hit and ignored.
					if (start != 0) {
						if(!controller.isTimeInView(start)) {
							timeWall.animateToCenter(start);
						}
					}
				}
			}
		}
		dragged = false;
	}


	//Interaction handling

	private transient TimeWallMouseHandler pressHandler;
	private transient MouseMotionTracker mouseMoveHandler;
	
	/** Initialize the component for rendering. */
	private void initDisplay() {
		log("display");

		// Swing path: the panel is added only now, and max(1, height) keeps a zero height from
		// dividing by zero.
		if(!JoglPanels.isAvailable()) {
			setLayout(new BorderLayout());
			add(swingPanel);
			System.out.println("TimeWall Version: " + TimeWall.getVersion());
			renderParams = null;
			aspect = (float) this.width / Math.max(1, this.height);
		}
		// initializeWall hands this thread to the render context, and destroy stops it.
		renderThread = new Thread() {
			public void run() {
				runLoop();
			}
		};
		if(JoglPanels.isAvailable()) {
			initializeWall(glComponent != null ? glComponent.getBounds() : null);
			timeWall.setEngine(controller);
		} else {
			initMatrices();
		}
		
		log("display done");
	}

	private void initListeners() {
		// Scene events from the mouse controller go to handleEvent, which drops them until
		// initialized is set.
		Visitor visitor = new Visitor() {
			public void accept(Event event) {
				handleEvent(event);
			}
		};
		
		MouseController mouseController = new MouseController(glRenderer, visitor);
		pressHandler = new TimeWallMouseHandler(glRenderer, this, mouseController);
		mouseMoveHandler = new MouseMotionTracker(mouseController);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/** Release resources */
	public void destroy() {
		log("destroy");
		if (controlHandler != null) {
			controlHandler.destroy();
			controlHandler = null;
		}
		
		if (renderThread != null) {
			// runLoop reads running under the same lock. The interrupt also ends its sleep.
			synchronized (this) {
				running = false;
			}
			renderThread.interrupt();
			renderThread = null;
		}		
	}

	/**
	 * Initializes the timeline after swingPanel has been added in the
	 * Java 2D mode.
	 */
	private void initAfterDisplay() {
		log("initEverything");

		bounds = swingPanel.getVisibleRect();
		aspect = (double) bounds.width / (double) bounds.height;
		log("fAspect=" + aspect + ", (w,h)=(" + bounds.width + "," + bounds.height + ")");

		bounds = swingPanel.getVisibleRect();
		glRenderer.setViewBounds(bounds);
		initializeWall(null);
		useGl = true;
		timeWall.setEngine(controller);
	}

	/**
	 * Builds the viewport, controller state and tooltip controller for the given bounds, or for
	 * the stored width and height when null. initialized is set only at the end.
	 */
	private void initializeWall(Rectangle customBounds) {
		log("initialize");
		if (customBounds != null) { 
			log("   bounds: w=" + customBounds.width + " h=" + customBounds.height);
		}

		if(JoglPanels.isAvailable()) {
			log("");
		}
		
		if (JoglPanels.isAvailable()) {
			initMatrices();
		}
 
		renderContext.setThread(renderThread);
		if (customBounds != null) {
			glRenderer.setViewBounds(customBounds);
			bounds = customBounds;
		} else {
		    glRenderer.setViewBounds(new Rectangle(width, height));
		    bounds = glRenderer.getViewBounds();
			glRenderer.render(getGraphics());
		}
		aspect = (double) bounds.width / (double) bounds.height;
		log("fAspect=" + aspect + ", (w,h)=(" + bounds.width + "," + bounds.height + ")");

		renderParams = new Viewport(glRenderer, 450, 1., 1000000., aspect, 0,
				eyePoint, centerPoint, bounds, bounds);
		renderContext.setViewport(renderParams);
				
		if (JoglPanels.isAvailable()) {
			JoglPanels.initContext("init");
		}
		
		// initialized is still false here, so this call only updates the stored size and clip and
		// does not render.
		setSize(bounds);

	    configureControl();

		// Recreated on every initialization and given the current tooltip mode; the old one's
		// timer is stopped first.
		if (controlHandler != null) controlHandler.destroy();
		controlHandler = new TooltipController(controller, renderContext, timeWall);
		controlHandler.setEnabled(tooltipsEnabled);
		
		initialized = true;
	}

	private void configureControl() {
		log("makePWallControl");
	    // Order: old cards are released, then the model and cards are reloaded, then the renderer
	    // is created and the layout rebuilt.
	    controller.release(false, true);
	    controller.setModel(timeWall.getDataModel());
	    controller.addCards(timeWall.getCardEntries(), timeWall.getDataModel().getYAxisValues());
	    controller.createRenderer(glRenderer);
	    controller.relayout(true);
	}
	
	private void handleEvent(Event event) {
	   	log("event=" + event);
	   	if(!initialized) {
	   		log("Applet not initialized yet. Event ignored: " + event.getName());
	   		return;
	   	}
	   	if(event.getName().equals("mouseOver")) {
	   		TimeWallItem item = getEventCard(event);
	   		// mouseOver data is an array: element 0 is the scene node and element 1 a Tally whose
	   		// x and y give the mouse position.
	   		Tally tally = (Tally)((Object[])event.getData())[1];
	   		int x = tally.x;
	   		int y = tally.y;
	   		controlHandler.onMouseMoved(x, y, item);
	   		return;
	   	} else if(event.getName().equals("componentResized")) {
	   		log("component resized");
	   		return;
	   	} else if(event.getName().equals("mode") && JoglPanels.isAvailable()) {
	   		mode = event.getData().toString();
	   		initializeWall(glComponent != null ? glComponent.getBounds() : null);
	   	}
	   	if(!JoglPanels.isAvailable()) {
	   		repaint();
	   	}
	}
	
	/** Resets the eye and centre points. */
	private void initMatrices() {
		eyePoint.set(1440.000000, 100.80000305175781, 2116.800048828125, 1.000000);
		centerPoint.set(1440.000000, 100.80000305175781, 1368.800048828125, 1.000000);
	}
	
	/** Resolve a timeline card instance from an event */
	private TimeWallItem getEventCard(Event evt) {
		Object[] array = (Object[])evt.getData();
		SceneNode  g = (SceneNode)array[0];
		TimeWallItem item = null;
		// A null scene node yields a null item.
		if(g != null) {
			item = (TimeWallItem)g.getGroup();
		}
		return item;
	}

	/**
	 * Returns null when using JOGL as the rendering engine.
	 */
	public java.awt.Graphics getGraphics() {
		if (JoglPanels.isAvailable()) {
			return null;
		}
		return super.getGraphics();
	}



	private void runLoop() {
		log("run");
		// Each pass checks running under the lock and sleeps 1 ms. An interrupt during the sleep
		// ends the loop.
		while(true) {
			synchronized(this) {
				if(!running) {
					return;
				}
			}
			try {
				Thread.sleep(1);
			} catch(InterruptedException e) {
				log("run: sleep exception" + e);
				return;
			}
			  
			if(JoglPanels.isAvailable()) {
				log("");
			} else {
				glRenderer.render(getGraphics());
			}
			renderContext.redraw();
			if (glComponent != null) {
				glComponent.repaint();
			}
		}
	}
	
	private void log(String s) {
		if (debug) {
			System.out.println(this.getClass().getName() + ":" + s);
		}
	}
	/** Makes the point inset-relative, as TimeWallMouseHandler does, and hands it to the plotter. */
	void toPickCoordinates(Tally t) {
		t.x -= getInsets().left;
		t.y -= getInsets().top;
		glRenderer.setEvent(t);
	}
}
