/*
 * Animates a wide background and a car bitmap on a SurfaceView in opposite directions.
 * surfaceCreated calls prepare(), which loads the bitmaps, divides the movable distance into
 * sixths and draws the first frame. moveRight and moveLeft set a direction and target positions.
 * If no draw thread is running, they start one. That thread repeatedly locks the canvas, draws,
 * advances one step and posts, until both targets are reached. It then draws a final frame and
 * clears the volatile running flag. Positions, destinations and the shared canvas field are
 * written from both the caller's thread and the draw thread.
 */
package com.pelrirex.mansinthe.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.utils.AppUtils;

public class MySurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	/**
	 * One sixth of how far the background is wider than the surface; with bgWidth 1200 and
	 * surfaceWidth 600 it is 100.
	 */
	private int bgMoveStep;
	private int carMoveStep;
	private int carDestination;
	/**
	 * Pixels the background moves per frame; the car moves 5, so over equal distances the car
	 * needs four times as many frames.
	 */
	private final int bgStepSize = 20;
	private final int carStepSize = 5;

	private int surfaceHeight;
	private int surfaceWidth;
	private int bgHeight;
	private int bgWidth;

	private Bitmap carBitmap;
	private Bitmap carTagBitmap;
	private Bitmap backgroundBitmap;

	/**
	 * Stays 0 unless the background is taller than the surface. Drawing at y = -bgOverflow aligns
	 * the background's bottom with the surface's bottom.
	 */
	private int bgOverflow;

	private int carY;
	private int bgX;
	private int carX;
	private int bgDestination;
	private enum Direction {
		LEFT, RINGHT
	};
	/**
	 * LEFT describes the background's motion: moveRight sets LEFT, and moveLeft sets RINGHT.
	 */
	private volatile Direction direction = Direction.LEFT;

	private SurfaceHolder holder;
	private Canvas canvas;
	private volatile boolean running = false;

	private Thread drawThread;
	private int carTagWidth;
	private Context context;

	public MySurfaceView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		holder = this.getHolder();
		holder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		prepare();
	}

	public void prepare() {
		if (surfaceHeight == 0 || surfaceWidth == 0) {
			surfaceWidth = this.getWidth();
			surfaceHeight = this.getHeight();
		}

		backgroundBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.bg_publish);

		carBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_car);
		carTagBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_car_tag);

		carTagWidth = carTagBitmap.getWidth();

		bgWidth = backgroundBitmap.getWidth();
		bgHeight = backgroundBitmap.getHeight();
		// Integer division; a background narrower than the surface gives a negative step.
		bgMoveStep = (bgWidth - surfaceWidth) / 6;
		carMoveStep = surfaceWidth / 6;

		log("mBGWidth = " + bgWidth + " mBGHight = " + bgHeight
				+ " mSurfaceWidth = " + surfaceWidth + " mSurfaceHeight = "
				+ surfaceHeight);

		if (bgHeight > surfaceHeight) {
			bgOverflow = bgHeight - surfaceHeight;
		}

		// Places the car's bottom edge 65 dp above the bottom of the surface.
		carY = surfaceHeight
				- AppUtils.dpToPx(context, 65.0F)
				- carBitmap.getHeight();

		canvas = holder.lockCanvas();
		// Positions start at 0, and drawFrame also advances once, so the first frame already moves
		// the positions by one step.
		drawFrame();
		holder.unlockCanvasAndPost(canvas);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The draw loop sees this on its next check and exits after the current iteration.
		running = false;
	}

	/** 画车和背景，再前进一步 */
	protected void drawFrame() {
		draw();
		advance();
	}

	/** 每次向左or向右移动步进大小 */
	public void advance() {
		// The checks run before the step, so a position can pass its target by less than one step.
		// For example, a target of 310 with steps of 20 stops the background at -320.
		switch (direction) {
		case LEFT:
			// The background is compared with the negated destination because it shifts left,
			// toward negative x, as the destination grows.
			if (bgX > -bgDestination)
				bgX -= bgStepSize;

			if (carX < carDestination)
				carX += carStepSize;
			break;
		case RINGHT:
			if (bgX < -bgDestination)
				bgX += bgStepSize;
			if (carX > carDestination)
				carX -= carStepSize;
			break;
		}
	}

	/** 开始画 */
	public void draw() {
		// CLEAR mode with a transparent color wipes the previous frame before redrawing.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawBitmap(backgroundBitmap, bgX, -bgOverflow, null);
		log("drawBG mBitposXCar= " + carX + " mBitposX = " + bgX);
		// A random 0–4 px upward offset on each frame makes the car shake.
		int yJitter = (int) (Math.random() * 5);
		int offY = carY - yJitter;
		// A negative carX is drawn at 0, so the car never leaves the left edge.
		if (carX < 0) {
			canvas.drawBitmap(carBitmap, 0, offY, null);
			// The tag sits to the car's left with a 5 px gap.
			canvas.drawBitmap(carTagBitmap, 0 - carTagWidth - 5, offY, null);
		} else {
			canvas.drawBitmap(carBitmap, carX, offY, null);
			canvas.drawBitmap(carTagBitmap, carX - carTagWidth - 5, offY, null);
		}
	}

	/**
	 * 背景向左、车向右移动
	 * 
	 * @param i
	 *            目标位置，以可移动距离的六分之一为单位
	 */
	public void moveRight(final int i) {
		log("moveRight");
		direction = Direction.LEFT;
		// The destination is absolute, not relative. moveRight(3) with a step of 100 targets bgX =
		// -300 and carX = 300.
		bgDestination = bgMoveStep * i;
		carDestination = carMoveStep * i;
		// When a thread is already running, only the direction and targets change, and the running
		// loop picks them up.
		if (!running) {
			running = true;
			drawThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (running) {
						log("mFlag = " + running);
						log("mBitposXCar = " + carX + "mDestinationCar = "
								+ carDestination);
						log("mBitposX = " + bgX + "mDestinationBg = "
								+ bgDestination);
						// The target is checked before drawing. Once it is reached, the final
						// frame is drawn, and the continue statement re-tests the now-false flag
						// and leaves the loop.
						if (reachedDestination()) {
							drawFinalFrame();
							running = false;
							continue;
						}
						synchronized (holder) {
							canvas = holder.lockCanvas();
							// lockCanvas returns null when the surface is unavailable; the loop
							// then repeats without drawing or advancing.
							if (canvas != null) {
								drawFrame();
								holder.unlockCanvasAndPost(canvas);
							}
						}
					}
				}

			});
			drawThread.start();
		}
	}

	/**
	 * 画最后一帧
	 */
	private void drawFinalFrame() {
		canvas = holder.lockCanvas();
		if (canvas == null)
			return;
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		canvas.drawBitmap(backgroundBitmap, bgX, -bgOverflow, null);
		log("drawBG mBitposXCar= " + carX + " mBitposX = " + bgX);
		int yJitter = (int) (Math.random() * 5);
		int offY = carY - yJitter;
		if (carX < 0) {
			canvas.drawBitmap(carBitmap, 0, offY, null);
			// The final frame draws the tag at a fixed x of -100 instead of next to the car.
			canvas.drawBitmap(carTagBitmap, -100, offY, null);
		} else {
			canvas.drawBitmap(carBitmap, carX, offY, null);
			canvas.drawBitmap(carTagBitmap, -100, offY, null);
		}

		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Setting false stops a running draw loop on its next check. Setting true before calling move
	 * blocks a new thread from starting.
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * 背景向右、车向左移动
	 * 
	 * @param i
	 *            目标位置，以可移动距离的六分之一为单位
	 */
	public void moveLeft(final int i) {
		log("moveLeft");
		// RINGHT moves the background toward positive x and the car toward smaller x.
		direction = Direction.RINGHT;
		bgDestination = bgMoveStep * i;
		carDestination = carMoveStep * i;
		if (!running) {
			running = true;
			drawThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (running) {
						log("mFlag = " + running);
						log("mBitposXCar = " + carX + "mDestinationCar = "
								+ carDestination);
						log("mBitposX = " + bgX + "mDestinationBg = "
								+ bgDestination);
						if (reachedDestination()) {
							drawFinalFrame();
							running = false;
							continue;
						}
						synchronized (holder) {
							canvas = holder.lockCanvas();
							if (canvas != null) {
								drawFrame();
								holder.unlockCanvasAndPost(canvas);
							}
						}
					}
				}

			});
			drawThread.start();
		}
	}

	/**
	 * Both the background and the car must have reached their targets. For LEFT with targets 300,
	 * bgX = -300 and carX = 300 satisfy the check.
	 */
	private boolean reachedDestination() {
		if (direction == Direction.LEFT) {
			return bgX <= -bgDestination && carX >= carDestination;
		}
		return bgX >= -bgDestination && carX <= carDestination;
	}

	/**
	 * The body is empty, so log calls build their strings and then discard them.
	 */
	private void log(String str) {
	}

}
