/*
 * Animates a car bitmap and a tag bitmap over a background bitmap on a SurfaceView. moveRight and
 * moveLeft set destinations from a step index and, if no loop is running, start a thread. That
 * thread repeatedly locks the canvas, draws a frame and advances positions by fixed steps until
 * isAtDestination holds. It then draws a final frame with the tag at x -100 and stops.
 * initializeLayout derives the step sizes from the surface and background sizes when the surface
 * is created, and surfaceDestroyed ends the loop. Positions, destinations and the canvas field are
 * shared between the calling thread and the drawing thread.
 */
package com.pelrirex.mansinthe.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 车动动画类。
 */
public class CarSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	/**
	 * Pixels moved per frame: 20 for the background and 5 for the car.
	 */
	private final int bgStepSize = 20;
	private final int carStepSize = 5;
	/**
	 * The value names the background's travel: moveRight sets LEFT and moveLeft sets RINGHT.
	 */
	private enum Direction {LEFT, RINGHT}
	private SurfaceHolder holder;
	private Thread thread;
	/**
	 * Set when a loop starts. It is cleared at the destination or when the surface is destroyed,
	 * and the loop checks it on every pass.
	 */
	private boolean running = false;
	private Canvas canvas;
	private Bitmap bgBitmap, carBitmap, tagBitmap;
	private int bgPosX, carPosX;
	private Direction direction = Direction.LEFT;
	private int bgStep, carStep;
	private int carDestination, bgDestination;
	private int surfaceWidth, surfaceHeight;
	private int bgWidth, bgHeight;
	private int bgOverflow, tagWidth, tagOffset;
	private int carY, carStartX; // 车所在的y轴坐标
	private Context context;

	public CarSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		carStartX = AppUtils.dpToPx(context, 5.0F);
		this.context = context;
		bgBitmap = ImageUtils.loadDrawable(R.drawable.bg_publish_match,
				ImageScaleType.EXACTLY_STRETCHED);
		carBitmap = ImageUtils.loadDrawable(R.drawable.ic_car_match,
				ImageScaleType.EXACTLY);
		tagBitmap = ImageUtils.loadDrawable(R.drawable.ic_car_tag,
				ImageScaleType.EXACTLY);
		// Half the car's width plus 10 dp; moveRight subtracts it from the car's destination only
		// for index 2.
		tagOffset = (carBitmap.getWidth() / 2) + AppUtils.dpToPx(context, 10.0F);
		log("bmpCar width = " + carBitmap.getWidth() + " height = "
				+ carBitmap.getHeight() + "\n tag width = "
				+ tagBitmap.getWidth() + " height = " + tagBitmap.getHeight());
		setFocusable(true);
		setFocusableInTouchMode(true);
		holder = getHolder();
		holder.addCallback(this);
	}

	protected void step() {
		// The frame is drawn before the update, so each frame shows the positions reached by the
		// previous step.
		drawFrame();
		updatePositions();
	}

	public void updatePositions() {
		switch (direction) {
		case LEFT:
			// Positions move in whole steps and can overshoot. For example, a background at 0
			// heading for -50 goes to -20, -40 and -60, then stops.
			if (bgPosX > -bgDestination)
				bgPosX -= bgStepSize;
			if (carPosX < carDestination) {
				carPosX += carStepSize;
			}
			break;
		case RINGHT:
			if (bgPosX < -bgDestination)
				bgPosX += bgStepSize;
			if (carPosX > carDestination) {
				carPosX -= carStepSize;
			}
			break;
		default:
			break;
		}
	}

	public void drawFrame() {
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawBitmap(bgBitmap, bgPosX, -bgOverflow, null);
		log("drawBG mBitposXCar= " + carPosX + " mBitposX = " + bgPosX);
		// Lifts the car by a random 0 to 2 pixels each frame, which gives a small vibration.
		int randomCarY = carY - (int) (Math.random() * 3);
		// A car position at or below 0 is drawn at the fixed carStartX inset instead.
		if (carPosX <= 0) {
			canvas.drawBitmap(carBitmap, 0 + carStartX, randomCarY, null);
			canvas.drawBitmap(tagBitmap, 0 + carStartX - tagWidth - 5,
					randomCarY, null);
		} else {
			canvas.drawBitmap(carBitmap, carPosX, randomCarY, null);
			canvas.drawBitmap(tagBitmap, carPosX - tagWidth - 5, randomCarY,
					null);
		}
	}

	public void moveRight(final int index) {
		log("moveRight");
		direction = Direction.LEFT;
		// For example, with bgStep 360, carStep 540 and a car 80 pixels wide, index 1 gives
		// bgDestination 280 and carDestination 500.
		bgDestination = bgStep * index - carBitmap.getWidth();
		carDestination = carStep * index - carBitmap.getWidth() / 2;
		if (index == 2) {
			carDestination = carStep * index - carBitmap.getWidth() / 2
					- tagOffset;
		}

		// If a loop is already running, only the destinations change, and that loop moves toward
		// the new targets.
		if (!running) {
			running = true;
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					while (running) {
						log("mFlag = " + running);
						log("mBitposXCar = " + carPosX + "mDestinationCar = "
								+ carDestination);
						log("mBitposX = " + bgPosX + "mDestinationBg = "
								+ bgDestination);
						// Once the destination is reached, the final frame is drawn and the flag
						// is cleared, so continue leaves the loop.
						if (isAtDestination()) {
							drawFinalFrame();
							running = false;
							continue;
						}
						synchronized (holder) {
							canvas = holder.lockCanvas();
							if (canvas != null) {
								step();
								holder.unlockCanvasAndPost(canvas);
							}
						}
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Matches drawFrame except that the jitter goes up to 4 pixels and the tag is drawn at x -100.
	 */
	private void drawFinalFrame() {
		canvas = holder.lockCanvas();
		if (canvas != null) {
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			canvas.drawBitmap(bgBitmap, bgPosX, -bgOverflow, null);
			log("drawBG mBitposXCar= " + carPosX + " mBitposX = " + bgPosX);
			int randomCarY = carY - (int) (Math.random() * 5);
			if (carPosX <= 0) {
				canvas.drawBitmap(carBitmap, 0 + carStartX, randomCarY, null);
				canvas.drawBitmap(tagBitmap, -100, randomCarY, null);
			} else {
				canvas.drawBitmap(carBitmap, carPosX, randomCarY, null);
				canvas.drawBitmap(tagBitmap, -100, randomCarY, null);
			}
			holder.unlockCanvasAndPost(canvas);
		}
	}

	private boolean isAtDestination() {
		if (direction == Direction.LEFT) {
			// The destination counts as reached only when both the background and the car have
			// passed their targets in the current direction.
			return bgPosX <= -bgDestination && carPosX >= carDestination;
		}
		return bgPosX >= -bgDestination && carPosX <= carDestination;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void moveLeft(final int index) {
		log("moveLeft");
		direction = Direction.RINGHT;
		// Moving back sets the background target to -bgStep * index; for example, index 0 returns
		// the background to 0.
		bgDestination = bgStep * index;
		carDestination = carStep * index - carBitmap.getWidth() / 2;
		if (index == 0) {
			// Index 0 sends the car to 0, which drawFrame then shows at carStartX.
			carDestination = 0;
		}

		if (!running) {
			running = true;
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (running) {
						log("mFlag = " + running);
						log("mBitposXCar = " + carPosX + "mDestinationCar = "
								+ carDestination);
						log("mBitposX = " + bgPosX + "mDestinationBg = "
								+ bgDestination);
						if (isAtDestination()) {
							drawFinalFrame();
							running = false;
							continue;
						}
						synchronized (holder) {
							canvas = holder.lockCanvas();
							if (canvas != null) {
								step();
								holder.unlockCanvasAndPost(canvas);
							}
						}
					}
				}
			});
			thread.start();
		}
	}

	private void log(String str) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		initializeLayout();
	}

	public void initializeLayout() {
		// The surface size is read only while a stored dimension is still 0.
		if (surfaceHeight == 0 || surfaceWidth == 0) {
			surfaceWidth = getWidth();
			surfaceHeight = getHeight();
		}
		tagWidth = tagBitmap.getWidth();
		if (bgBitmap == null) {
			bgBitmap = ImageUtils.loadDrawable(R.drawable.bg_publish_match,
					ImageScaleType.EXACTLY_STRETCHED);
			carBitmap = ImageUtils.loadDrawable(R.drawable.ic_car_match,
					ImageScaleType.EXACTLY);
			tagBitmap = ImageUtils.loadDrawable(R.drawable.ic_car_tag,
					ImageScaleType.EXACTLY);
		}
		bgWidth = bgBitmap.getWidth();
		bgHeight = bgBitmap.getHeight();
		// bgStep is half the background's extra width and carStep is half the surface width. For
		// example, a 1800-pixel background on a 1080-pixel surface gives bgStep 360 and carStep
		// 540.
		bgStep = (bgWidth - surfaceWidth) / 2;
		carStep = surfaceWidth / 2;
		log("mBGWidth = " + bgWidth + " mBGHight = " + bgHeight
				+ " mSurfaceWidth = " + surfaceWidth + " mSurfaceHeight = "
				+ surfaceHeight);
		// The background is drawn at -bgOverflow, so its bottom edge lines up with the surface's
		// bottom edge.
		if (bgHeight > surfaceHeight) {
			bgOverflow = bgHeight - surfaceHeight;
		}
		// Places the car's bottom 65 dp above the surface's bottom.
		carY = surfaceHeight - AppUtils.dpToPx(context, 65.0F)
				- carBitmap.getHeight();
		// 初始化surfaceView的参数
		canvas = holder.lockCanvas();
		// Draws the initial frame through step() and then the final frame, so the tag starts out
		// at x -100.
		if (canvas != null) {
			step();
			holder.unlockCanvasAndPost(canvas);
			drawFinalFrame();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Ends any running loop after its current pass.
		running = false;
	}

}
