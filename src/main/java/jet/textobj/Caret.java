package jet.textobj;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.PrintWriter;

import jet.log.JRLogger;
import jet.log.JRLoggingUtil;
import jet.util.StringOutputStream;

/**
 * <br><b>Description: </b><br> 
 * The Caret class is used to control InsertPoint for TextobjHolder, the key method is the run() in Runnable interface.
 * It draws the caret on the LineHolder in XOR mode, so every draw displays or erases it; the blank val is the time between two draws in milliseconds.
 *
 */
public class Caret extends Crack implements Runnable {
	//the thread to animate the caret.
	Thread thread;
	//time's value between two draws.
	int sleepMillis = 500;
	//if the thread is suspended.
	boolean suspended = false;
	//if thread is killed.
	boolean killed = false;
	//start x position of the caret
	private int startX = 0;
	//start y position of the caret
	private int startY = 0;
	//end x position of the caret
	private int endX = 0;
	//end y position of the caret
	private int endY = 0;
	//offset x position of the caret
	private int offX = 0;
	//offset y position of the caret
	private int offY = 0;
	int spareF = 0;
	int spareA = 0;
	int spareB = 0;
	int spareC = 0;
	int spareD = 0;
	int spareE = 0;
	//the caret's color
	Color color = blueColor;
	//blue for caret's color
	static final Color blueColor = Color.blue;
	//red for caret's color
	static final Color redColor = Color.red;
	/**
	 * One lock shared by all carets, so drawing and state changes of every caret are serialized.
	 */
	static final Object lock = new Object();
	private boolean started = false;
	private boolean threadRunning = false;
	//flag for caret being visible 
	private boolean caretVisible = false;
	//flag for caret to be displayed
	private boolean available = false;
	//flag for thread being paused
	private boolean paused = false;
	private static JRLogger logger = JRLogger.getLogger(Caret.class.getName());
	protected String logKey;
	//the most recent mills.
	long lastTime;

	static StringOutputStream rightCharPointBuffer = new StringOutputStream();
	static StringOutputStream textSizeBuffer = new StringOutputStream();
	static PrintWriter rightCharPointWriter = new PrintWriter(rightCharPointBuffer, true);
	static PrintWriter textSizeWriter = new PrintWriter(textSizeBuffer, true);

	//deny internal to construct.
	private Caret() {
		offX = 0;
		offY = 0;	
        logKey = JRLoggingUtil.getNDC();
	}

	/**
	 * constructor for Caret
	 * @param holder TextobjHolder
	 */
	public Caret(TextobjHolder holder) {
		super(holder);
		offX = 0;
		offY = 0;	
        logKey = JRLoggingUtil.getNDC();
	}
	
	/**
	 * Constructor
	 * 
	 * @param holder
	 * @param offX
	 * @param offY
	 */
	public Caret(TextobjHolder holder, int offX, int offY) {
		super(holder);
		this.offX = offX;
		this.offY = offY;
        logKey = JRLoggingUtil.getNDC();
	}
	
	/**
	 * constructor for Caret
	 * @param cr Caret
	 */
	public Caret(Caret cr) {
		super(cr);
		offX = cr.offX;
		offY = cr.offY;
		
        // The logging context comes from the thread running this constructor, not from cr.
        logKey = JRLoggingUtil.getNDC(); 
	}

	/**
	 * Set the offset of the caret
	 * @param hscroll offset of x position
	 * @param vscroll offset of y position
	 */
	public void setOffset(int hscroll, int vscroll) {
		offX = hscroll;
		offY = vscroll;
	}

	/**
	 * get the offset of the caret
	 * @return offset of x position
	 */
	public int getOffX() {
		return offX;
	}
	public int getOffY() {
		return offY;
	}

	/**
	 * move Caret to Crack position
	 * @param cr Crack
	 */
	boolean moveToCrack(Crack cr) {
		super.set(cr);
		return relocate();
	}

	/**
	 * move Caret to CharPoint position
	 * @param cp CharPoint
	 * @return true, if move successful. false,otherwise
	 */
	public boolean moveTo(CharPoint cp) {
		// A point without an object leaves the caret where it is.
		if (cp.getObj() == null)
			return false;
		super.moveTo(cp);
		return relocate();
	}
	
	/**
	 * move Caret to position of a object in page.
	 * @param o a object
	 * @param offset offset in the specified object.
	 * @return true, if move successful. false, otherwise.
	 */
	@Override
	boolean moveToObj(Obj o, int offset) {
		super.moveToObj(o, offset);
		return relocate();
	}
	
	/**
	 * move Caret to previous line
	 * @return true,if move successful. false,otherwise
	 */
	boolean moveToPrevLine() {
		if (isFirstPara() && isFirstLine()) {
			return false;
		}
		// One pixel above the line top lands on the previous line. x comes from holder.caretX, not
		// from the caret's own start.
		moveCaretTo(holder.caretX, getLine().y - 1);
		return true;
	}

	/**
	 * move Caret to next line
	 * @return true,if move successful. false,otherwise
	 */
	boolean moveToNextLine() {
		if (isLastPara() && isLastLine()) {
			return false;
		}
		// One pixel below the line bottom lands on the next line.
		moveCaretTo(holder.caretX, getLine().y + getLine().height + 1);
		return true;
	}

	/**
	 * move Caret to the position corresponding to x, y in the page.
	 * @param x
	 * @param y
	 */
	void moveCaretTo(int x, int y) {
		getPage().moveCaretToPoint(x, y, this); 
	}

	/**
	 * set the position of Caret
	 * @param startX
	 * @param startY
	 * @param endX
	 * @param endY
	 */
	public void setPos(int startX, int startY, int endX, int endY) {
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
	}

	/**
	 * move the caret to right position for the char.
	 * @return true, if the caret was located. false, otherwise
	 */
	public boolean relocate() {
		// Inside a field, an object position past the text end is pulled back by the excess and
		// retried. For example position 7 with size 5 moves objPos back by 2.
		if (insideField()) {
			CharPoint charPointTemp = getRightCharPointTemp();
			if (charPointTemp == null)
				return false;
	
			int size = charPointTemp.getObj().getTextSize();
	
			if (charPointTemp.getObjPos() > size) {
				objPos -= (charPointTemp.getObjPos() - size);
				return relocate();
			}
		} 

		TabHolder tab;
		TextHolder text;
		refreshLine();

		//loop through all Holders in LineHolder: TabHolder, TextHolder
		int curChar = 0;
		for (tab = (TabHolder) getLine().getHead();	tab != null; tab = (TabHolder)tab.getNext()) {
			for (text = (TextHolder) tab.getHead(); text != null; text = (TextHolder)text.getNext()) {
				//if the position of curChar is near crack position, set the Caret's position and return true;
				if (curChar + text.chrSize >= charPos) {
					text.locateCaret(this);
					return true;
				}
				
				curChar += text.chrSize;
			}
		}
		return false;
	}

	/**
	 * set the Caret's color
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * XOR drawing means a second draw erases the first, so each call toggles caretVisible. When
	 * not available, only the flag flips, keeping the blink phase in step.
	 */
	private void drawCaret() {
		if (!threadRunning) {
			return;
        }
        
		if (!available) {
			caretVisible = !caretVisible;
			return;
		}
        
		Object obj = null;
		Graphics g = null;
		
		// With no owner or graphics, nothing is drawn and caretVisible stays as it was.
		try {
			g = holder.getOwner().getGraphics();
		} catch (NullPointerException e) {
			return;
		}
        
		if (g == null) {
			return;
        }
        
		g.setClip(holder.validRect());
		g.setXORMode(color);

		if (g.getColor().equals(Color.orange)) {
			g.setColor(Color.green);
        } else {
			g.setColor(Color.orange);
        }
        int tmpX = startX - offX;
        int tmpY = startY - offY;
		g.drawLine(tmpX , tmpY , endX - offX , endY - offY);
		// A second line one pixel to the right makes the caret two pixels wide.
		g.drawLine(tmpX + 1, tmpY, endX - offX  + 1, endY - offY);		
	
		g.dispose();
	
		caretVisible = !caretVisible;
	}
	
	/**
	 * set the blankval
	 * @param i the blankval
	 */
	public final void setBlankVal(int i) {
		this.sleepMillis = i;
	}

	/**
	 * get the blankvale
	 * @return the blankval
	 */
	public final int getBlankVal() {
		return this.sleepMillis;
	}

	public void run() {
		// Carries the creating thread's logging context into the animation thread.
		if (logKey != null && !logKey.equals(JRLoggingUtil.getNDC())) {
			JRLoggingUtil.setNDC(logKey);
        }
		
		threadRunning = true;
		try {
			while (true) {
				// Sleeps before checking killed, so a kill is seen only after waking.
				Thread.sleep(sleepMillis);
				if (killed) {
					return;
                }
				
				if (suspended) {
					thread.suspend();
                }
				
				synchronized (Caret.lock) {
					long lastTime = this.lastTime;
		            this.lastTime = System.currentTimeMillis();
		            // Draws only when a full period has passed since the last recorded time.
		            // start() and resume() reset that time, so the first blink after them waits a
		            // whole period.
		            if (started && this.lastTime - lastTime >= sleepMillis) {
						drawCaret();
		            }
				}
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("", e);
			}
		}
	}

	//pause the thread
	public void pause() {
		if (thread == null) {
			return;
		}
		if (paused) {
			return;
        }
		if (thread != null) {
			try {
				synchronized (Caret.lock) {
					paused = true;
					suspended = true;
					// Erases a visible caret before suspending, so it does not stay on screen
					// while paused.
					if (caretVisible) {
						drawCaret();
					}
				}
			} catch (Exception e) {
				if (logger.isErrorEnabled()) {
					logger.error("", e);
				}
			}
		}
	}

	//resume the thread
	public void resume() {
		paused = false;
		
		// Resuming before start only clears paused.
		if (!started) {
			return;
        }
		
		// Toggles at once. After a pause that erased the caret, this shows it again.
		drawCaret();
		suspended = false;
		thread.resume();
		lastTime = System.currentTimeMillis();
	}

	//stop the thread
	public void stop() {
		// Cleared before taking the lock, so run() stops drawing even while stop waits for the
		// lock.
		started = false;
		if (thread != null) {
			try {
				synchronized (Caret.lock) {
					started = false;
					suspended = true;
					if (caretVisible) {
						drawCaret();
					}
				}
			} catch (Exception e) {
				if (logger.isErrorEnabled()) {
					logger.error("", e);
				}
			}
		}
	}

	//start the thread
	public void start() {
		started = true;
		// A paused caret only records that it is started. Drawing and waking wait for resume().
		if (paused) {
			return;
        }
		
		if (!caretVisible) {
			drawCaret();
        }
        
		suspended = false;
		killed = false;

		// The animation thread is created once at low priority. Later starts resume the same
		// thread.
		if (thread == null) {
			thread = new Thread(this);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		} else {
			thread.resume();
		}

		lastTime = System.currentTimeMillis();
	}

	//end the thread
	public void kill() {
		started = false;
		paused = false;
		caretVisible = false;
		killed = true;

		if (thread != null) {
			thread.stop();
		}
		// Dropping the thread makes the next start create a new one.
		thread = null;

		started = false;
	}

	/**
	 * return status paused
	 * @return
	 */
	public boolean isPaused() {
		return paused;
	}

	/**
	 * return status started
	 * @return
	 */
	public boolean isStarted() {
		return started;
	}

	/**
	 * return whether the caret is drawn
	 * @return
	 */
	public boolean isAvailable() {
		return available;
	}

	/**
	 * set whether the caret is drawn
	 * @param available
	 */
	public void setAvailable(boolean available) {
		this.available = available;
	}
	
	/**
	 * check whether the caret lies in the visible screen area
	 */
	public boolean isVisible() {
		Rectangle rect = holder.validRect();
		LineHolder line = getLine();
		int y = line.y;
		int yy = y + line.height;
		// True only if the caret's x span and its line's height lie inside validRect after
		// subtracting the scroll offsets.
		if (startX - offX < rect.x || endX - offX > rect.x + rect.width || y - offY < rect.y
				|| yy - offY > rect.y + rect.height) {
			return false;

		}
		
		return true;
	}
	
	/**
	 * return a Rectangle for Caret's position which contain start point's offset x and y , end point's offset x and y.
	 * @return return a Rectangle
	 */
	public Rectangle getPos(){
		int y = getLine().y;
		int yy = y + getLine().height;
		// Width and height hold the end coordinates, not sizes.
		return new Rectangle(startX - offX, y - offY, endX - offX, yy - offY);
	}
	public void dump(){
	}
	public String toString() {
		return "Caret:" + super.toString();
	}
}
