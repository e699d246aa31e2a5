/*
 * A SurfaceView drawing surface where the user draws freehand strokes, places text items and
 * places downloaded bubble images over a background picture, with pinch zoom and pan. Touches pass
 * through getRealX/getRealY into content coordinates, then create or edit actions in allList
 * according to drawModel (1 stroke, 2 text, 3 bubble). A background thread repeatedly repaints the
 * background and allList up to currentPaintIndex. Each add to allList is paired with an increment
 * of currentPaintIndex and each remove with a decrement. exportLines writes the actions as JSON,
 * and saveImage renders them over a scaled copy of the background into a file on external storage.
 */
package com.caltetor.yb.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.caltetor.yb.R;
import com.caltetor.yb.activity.ReDrawPictureActivity;
import com.caltetor.yb.drawpicture.BaseDrawAction;
import com.caltetor.yb.drawpicture.BubAction;
import com.caltetor.yb.drawpicture.DoodleAction;
import com.caltetor.yb.drawpicture.PictureModelDto;
import com.caltetor.yb.drawpicture.PointDto;
import com.caltetor.yb.drawpicture.TextAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 描绘区域
 * 
 */
public class DrawPictureView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {

	// 主画笔
	private Paint mPaint = null;
	// 底图
	private Bitmap bitmapBG = null;
	// 是否循环
	private volatile boolean isLoop = true;
	// 绘制线程
	private Thread loopThread = null;
	// holder
	private SurfaceHolder mSurfaceHolder = null;
	// 所有涂鸦action
	public List<BaseDrawAction> allList = Collections
			.synchronizedList(new ArrayList<BaseDrawAction>());
	// 前一个涂鸦action
	private List<BaseDrawAction> redoList = Collections
			.synchronizedList(new ArrayList<BaseDrawAction>());
	// 当前画笔索引
	private int currentPaintIndex = -1;
	// 当前画笔颜色
	private int color = Color.BLACK;
	// 背景宽高
	public float bgBitmapWidth = 0, bgBitmapHeight = 0;
	// 当前view宽高
	public float viewWidth = 0, viewHeight = 0;
	// 画笔步长
	public float ds = 0.0075f;
	// 缩放参数
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Focus point of the current pinch in screen pixels, as reported by the scale detector; used
	 * only to compute pan deltas in onScale.
	 */
	private float focusX;
	private float focusY;
	// 移动参数
	private float mPosX;
	/**
	 * Pan offset in content units: drawMainPallent applies it with canvas.translate after the
	 * zoom, and getRealX/getRealY subtract it.
	 */
	private float mPosY;
	// 初始时缩放
	private float initScale = 1.0f;
	// 总缩放比例
	private float totalScale = 1.0f;
	// 中心点坐标
	private float viewCenterX;
	/**
	 * The view centre is the pivot of the zoom in drawMainPallent and getRealX/getRealY; it is set
	 * in surfaceChanged.
	 */
	private float viewCenterY;
	// 能否移动（气泡使用）
	private boolean canDrag = false;
	// 上次的位置
	private float lastFocusX = -1;
	/**
	 * A value of -1 means there is no previous focus yet, so the first onScale of a gesture adds
	 * no pan.
	 */
	private float lastFocusY = -1;
	// 上次旋转时的触摸点（气泡使用）
	private float preX = -1;
	/**
	 * Previous touch on the bubble's scale handle; each move turns into a rotation delta measured
	 * from it.
	 */
	private float preY = -1;
	// 画图模式 画笔/文字/气泡
	private int drawModel = 1;
	// 是否是手势放大
	private boolean isScale = false;
	// 当前正在画的画笔
	private DoodleAction curDoodleAction = null;
	// 当前选择的气泡
	private BubAction curBubAction = null;
	// 当前选择的文字
	private TextAction curTextAction = null;
	// 删除icon
	private Bitmap deleteIcon = BitmapFactory.decodeResource(getContext()
			.getResources(), R.drawable.paint_delete);
	// 缩放icon
	private Bitmap scaleIcon = BitmapFactory.decodeResource(getContext()
			.getResources(), R.drawable.paint_rotate);
	// bgId
	private long bgId = 0;

	/**
	 * Builds the shared paint and starts the render thread before any surface exists; until one
	 * does, draw() gets no canvas and paints nothing.
	 */
	public DrawPictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleListener());
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setFilterBitmap(true);
		// viewWidth is still 0 here, so the stroke width starts at 0 until surfaceChanged sets it
		// from the real size.
		mPaint.setStrokeWidth(viewWidth * ds);

		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		setFocusable(true);
		isLoop = true;
		loopThread = new Thread(this);
		loopThread.start();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One-finger events create or edit content according to drawModel; two-finger events only feed
	 * the zoom detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			int action = event.getAction();
			// 触点数量
			int pointerCount = event.getPointerCount();
			if (action == MotionEvent.ACTION_CANCEL) {
				return false;
			}

			if (pointerCount == 1) {
				// A new press while isScale is still set is ignored; isScale is cleared by the
				// next one-finger ACTION_UP.
				if (action == MotionEvent.ACTION_DOWN && isScale) {

				} else if (action == MotionEvent.ACTION_DOWN && !isScale) {
					if (drawModel == 1) {
						curDoodleAction = new DoodleAction();
						curDoodleAction.setDs(ds);
						curDoodleAction.setColor(color);
						curDoodleAction.setTime();
						int size = allList.size();
						if (size > 0) {
							BaseDrawAction preBaseAction = allList.get(size - 1);
							if (preBaseAction instanceof DoodleAction) {
								DoodleAction preAction = (DoodleAction) preBaseAction;
								PointDto pointDto = preAction.getNs().get(
										preAction.getNs().size() - 1);
								// dt is the gap between the end of the previous stroke and the
								// start of this one. Example: previous time 1000, its last point
								// dt 400, now 1900, giving dt 500. When the last action is not a
								// stroke, dt is left unset here.
								curDoodleAction.setDt(curDoodleAction.getTime()
										- (preAction.getTime() + pointDto
												.getDt()));
							}
						} else {
							// The first action of an empty drawing starts with no gap.
							curDoodleAction.setDt(0);
						}
						curTextAction = null;
						curBubAction = null;
					} else if (drawModel == 2) {

						// Hit tests run in content coordinates so that they still match under zoom
						// and pan.
						float touchX = getRealX(event.getX()), touchY = getRealY(event.getY());
						if (allList != null && allList.size() > 0) {
							boolean textExist = false;
							// Searching from the end picks the topmost item, the one drawn last,
							// when items overlap.
							for (int i = allList.size() - 1; i >= 0; i--) {
								BaseDrawAction baseAction = allList.get(i);
								if (baseAction instanceof TextAction) {
									TextAction tempTextAction = (TextAction) baseAction;
									// Five pixels of slack on every side make small items easier
									// to hit.
									if (touchX >= (tempTextAction.getLeft() - 5)
											&& touchX <= (tempTextAction
													.getLeft()
													+ tempTextAction
															.getWidth() + 5)
											&& touchY >= (tempTextAction
													.getTop() - 5)
											&& touchY <= (tempTextAction
													.getTop()
													+ tempTextAction
															.getHeight() + 5)) {
										tempTextAction.setSelected(true);

										// The grab offset keeps the item under the same point of
										// the finger while dragging. Example: left 100, touch at
										// 130 gives selLeft 30; a move to 200 then sets left to
										// 170.
										tempTextAction.setSelLeft(touchX
												- tempTextAction.getLeft());
										tempTextAction.setSelTop(touchY
												- tempTextAction.getTop());
										if (curTextAction != tempTextAction) {
											if (null != curTextAction) {
												curTextAction
														.setSelected(false);
											}
											curTextAction = tempTextAction;
										}
										return true;
									}

								}
							}

							// A touch that hits no text item deselects the current one.
							if (textExist == false && curTextAction != null) {
								curTextAction.setSelected(false);
								curTextAction = null;
								return true;
							}

							return true;
						}
					} else if (drawModel == 3) {
						float touchX = getRealX(event.getX());
						float touchY = getRealY(event.getY());
						// 如果气泡存在，而且有选择过气泡
						if (curBubAction != null) {
							// 判断当前点击的点是否与气泡的缩放按钮重合，如果重合，则允许拖动
							if (touchX >= curBubAction.getScaleX()
									- scaleIcon.getWidth() / 2 - 5
									&& touchX <= curBubAction.getScaleX()
											+ deleteIcon.getWidth() / 2 + 5
									&& touchY >= curBubAction.getScaleY()
											- scaleIcon.getHeight() / 2 - 5
									&& touchY <= curBubAction.getScaleY()
											+ deleteIcon.getHeight() / 2 + 5) {
								// Pressing the scale handle starts a combined resize and rotate
								// drag; preX/preY set the baseline angle for the first move.
								canDrag = true;
								preX = touchX;
								preY = touchY;
								return true;
							} else {
								// A touch away from the handle deselects the bubble, and the list
								// search below can then select it again or pick another.
								curBubAction.setSelected(false);
							}
						}

						if (allList != null && allList.size() > 0) {
							boolean bubExist = false;
							for (int i = allList.size() - 1; i >= 0; i--) {
								BaseDrawAction baseAction = allList.get(i);
								if (baseAction instanceof BubAction) {
									BubAction bubAction = (BubAction) baseAction;
									// The bubble's hit box runs from its delete-handle corner to
									// its scale-handle corner, with 5 units of slack.
									if (touchX >= (bubAction.getDeleteX() - 5)
											&& touchX <= (bubAction.getScaleX() + 5)
											&& touchY >= (bubAction
													.getDeleteY() - 5)
											&& touchY <= (bubAction
													.getScaleY() + 5)) {
										bubAction.setSelected(true);

										bubAction.setSelLeft(touchX
												- bubAction.getLeft());
										bubAction.setSelTop(touchY
												- bubAction.getTop());
										if (curBubAction != bubAction) {
											if (null != curBubAction) {
												curBubAction.setSelected(false);
											}
											curBubAction = bubAction;
										}
										// Selecting by the body means later moves translate the
										// bubble instead of resizing it.
										canDrag = false;
										return true;
									}

								}
							}

							// A touch that hits no bubble drops the current selection.
							if (bubExist == false && curBubAction != null) {
								curBubAction.setSelected(false);
								curBubAction = null;
								return true;
							}

							return true;
						}
					}
					// Consuming every press makes the following MOVE and UP events arrive here.
					return true;
				} else if (action == MotionEvent.ACTION_MOVE && !isScale) {
					float touchX = getRealX(event.getX());
					float touchY = getRealY(event.getY());
					if (drawModel == 1) {
						if (curDoodleAction != null) {
							// Each move appends a point to the stroke in progress; the stroke is
							// not in allList until release.
							curDoodleAction.move(touchX, touchY, viewWidth,
									viewHeight);
						}
					} else if (drawModel == 2) {
						if (curTextAction != null
								&& curTextAction.isSelected() == true) {
							curTextAction.setLeft(touchX
									- curTextAction.getSelLeft());
							curTextAction.setTop(touchY
									- curTextAction.getSelTop());
						}
					} else if (drawModel == 3) {
						if (curBubAction != null) {
							if (canDrag) {
								// 获取到气泡的中心点坐标
								float centerX = curBubAction.getLeft()
										+ curBubAction.getWidth() / 2;
								float centerY = curBubAction.getTop()
										+ curBubAction.getHeight() / 2;
								// 获取中心点到图片各顶点的距离
								float halfBitmapWidth = curBubAction.getWidth() / 2;
								// The scale is the ratio of the centre-to-touch distance to the
								// half diagonal. Example: a 200 by 150 bubble has half sides 100
								// and 75 and half diagonal 125; a touch 250 away gives scale 2.
								// The scale is absolute, not accumulated across moves.
								float halfBitmapHeight = curBubAction
										.getHeight() / 2;
								// 获取到各顶点的距离
								float bitmapToCenterDistance = FloatMath
										.sqrt(halfBitmapWidth
												* halfBitmapWidth
												+ halfBitmapHeight
												* halfBitmapHeight);
								// 获得中心点到触摸点的距离
								float moveToCenterDistance = distance4PointF(
										centerX, centerY, touchX, touchY);
								// 缩放比例 = 中心点到触摸点的距离 / 中心点到顶点的距离
								float scale = moveToCenterDistance
										/ bitmapToCenterDistance;
								// 获取缩放比例，调整缩放
								curBubAction.setScale(scale, scale);
								// 计算旋转角度
								double radianCurrent = Math.atan2(touchY
										- centerY, touchX - centerX);
								// Rotation is the change in the touch's angle about the centre
								// since the last move. Example: previous touch straight right of
								// centre (0 rad), current touch straight below (pi/2, since y
								// grows downward), so 90 degrees is added to R.
								double radianPre = Math.atan2(preY - centerY,
										preX - centerX);
								double radian4Change = radianCurrent
										- radianPre;
								float degree = (float) radianToDegree(radian4Change);
								curBubAction.setR(curBubAction.getR() + degree);
								// Moving the baseline makes the next move add only its own
								// increment of angle.
								preX = touchX;
								preY = touchY;
							} else {
								// Body drag subtracts the grab offset stored at press time, so the
								// bubble moves with the finger.
								curBubAction
										.setLeft(touchX
												- curBubAction.getSelLeft());
								curBubAction.setTop(touchY
										- curBubAction.getSelTop());
							}

						}

					}
					return true;
				} else if (action == MotionEvent.ACTION_UP) {
					float touchX = getRealX(event.getX()), touchY = getRealY(event.getY());
					// The release that ends a pinch only clears the flag, so lifting that finger
					// neither commits a stroke nor deletes anything.
					if (isScale == true) {
						isScale = false;
					} else {
						if (drawModel == 1) {
							// The release point closes the stroke, which is then committed; the
							// increment makes the render loop draw it from allList.
							if (curDoodleAction != null) {
								curDoodleAction.move(touchX, touchY, viewWidth,
										viewHeight);
								allList.add(curDoodleAction);
								currentPaintIndex++;
								curDoodleAction = null;
							}
							// Drawing a new stroke discards the redo history, so fowardAction
							// cannot bring back strokes undone before it.
							if (redoList.size() > 0) {
								redoList.clear();
							}
						} else if (drawModel == 2) {
							// 如果点击删除icon，删除
							if (curTextAction != null && touchX >= curTextAction.getLeft() - deleteIcon.getWidth() / 2 - 5
									&& touchX <= curTextAction.getLeft() + deleteIcon.getWidth() / 2 + 5
									&& touchY >= curTextAction.getTop() - deleteIcon.getHeight() / 2 - 5
									&& touchY <= curTextAction.getTop() + deleteIcon.getHeight() / 2 + 5) {
								// 删除操作
								currentPaintIndex--;
								// The text delete icon is centred on the item's top-left corner,
								// matching drawMainPallent, so a release within the icon plus 5
								// units removes the item.
								allList.remove(curTextAction);
								curTextAction = null;
								return true;
							}
						} else if (drawModel == 3) {
							// 如果点击删除icon，删除
							if (curBubAction != null && touchX >= curBubAction.getDeleteX() - deleteIcon.getWidth() / 2 - 5
									&& touchX <= curBubAction.getDeleteX() + deleteIcon.getWidth() / 2 + 5
									&& touchY >= curBubAction.getDeleteY() - deleteIcon.getHeight() / 2 - 5
									&& touchY <= curBubAction.getDeleteY() + deleteIcon.getHeight() / 2 + 5) {
								// 删除操作
								currentPaintIndex--;
								// The bubble delete icon is centred on getDeleteX/getDeleteY, the
								// same spot where drawMainPallent draws it.
								allList.remove(curBubAction);
								curBubAction = null;
								return true;
							}
						}
					}
					return true;
				}

			} else if (pointerCount == 2) {
				// The detector accumulates totalScale and pan through ScaleListener.
				mScaleDetector.onTouchEvent(event);
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_UP:
					// Get a correct bound
					if (totalScale < 1.0f) {
						// Lifting one of two fingers with the zoom below 1 restores initScale.
						// initScale is never changed in this class, so this sets scale 1 and both
						// pan offsets to 0.
						totalScale = initScale;
						mPosX = (viewWidth * totalScale - viewWidth)
								/ totalScale / 2;
						mPosY = (viewHeight * totalScale - viewHeight)
								/ totalScale / 2;
					}
					break;
				}
				return true;
			}
			// Touches with three or more pointers are consumed without effect.
			return true;
		} catch (IllegalArgumentException ex) {
		}
		// An IllegalArgumentException from the handling above is swallowed and the event is
		// reported as unhandled.
		return false;
	}

	/**
	 * 设置背景图片
	 * 
	 * @param bitmap
	 */
	public void setImage(Bitmap bitmap) {
		// The render loop picks up the new background on its next frame.
		this.bitmapBG = bitmap;
	}

	/**
	 * 描绘
	 */
	public void draw() {
		// Runs on the render thread. While no surface is ready lockCanvas yields null and nothing
		// is painted; exceptions are swallowed so the loop keeps running, and the canvas is posted
		// only if it was locked.
		Canvas canvas = null;
		try {
			canvas = mSurfaceHolder.lockCanvas();
			if (mSurfaceHolder != null && canvas != null) {
				// Each frame repaints the whole scene, so the surface is cleared first.
				canvas.drawColor(Color.WHITE);
				drawMainPallent(canvas);
			}
		} catch (Exception e) {
		} finally {
			if (canvas != null) {
				try {
					mSurfaceHolder.unlockCanvasAndPost(canvas);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 实际绘图
	 * 
	 * @param canvas
	 */
	private void drawMainPallent(Canvas canvas) {
		// 缩放&偏移
		canvas.scale(totalScale, totalScale, viewCenterX, viewCenterY);
		// Scaling about the centre and then translating puts the pan in content units, which are
		// magnified with the zoom; getRealX/getRealY invert exactly this transform.
		canvas.translate(mPosX, mPosY);
		// 描底图（不重新绘制）
		if (bitmapBG != null) {
			// The stored background size is clamped to the bitmap, and only a positive size draws;
			// the bitmap itself is always stretched to the full view.
			if (bgBitmapWidth > bitmapBG.getWidth()) {
				bgBitmapWidth = bitmapBG.getWidth();
			}
			if (bgBitmapHeight > bitmapBG.getHeight()) {
				bgBitmapHeight = bitmapBG.getHeight();
			}
			if (bgBitmapWidth > 0 && bgBitmapHeight > 0)
				canvas.drawBitmap(bitmapBG, null, new RectF(0, 0, viewWidth,
						viewHeight), mPaint);
		}

		// 描绘绘画记录内容
		for (int i = 0; i <= currentPaintIndex; i++) {
			// currentPaintIndex tracks the last index of allList, so this draws every committed
			// action in insertion order, later ones over earlier ones.
			BaseDrawAction temp = allList.get(i);
			temp.draw(canvas, viewWidth, viewHeight, mPaint);
		}
		// 描绘当前正在绘画的内容
		if (curDoodleAction != null) {
			// The stroke in progress is drawn separately because it is added to allList only on
			// release.
			curDoodleAction.draw(canvas, viewWidth, viewHeight, mPaint);
		}

		if (curBubAction != null) {
			// The selected bubble shows delete and scale handles at its corners; a selected text
			// item shows only a delete icon at its top-left.
			canvas.drawBitmap(this.deleteIcon, curBubAction.getDeleteX()
					- deleteIcon.getWidth() / 2, curBubAction.getDeleteY()
					- deleteIcon.getHeight() / 2, mPaint);

			canvas.drawBitmap(this.scaleIcon,
					curBubAction.getScaleX() - scaleIcon.getWidth() / 2,
					curBubAction.getScaleY() - scaleIcon.getHeight() / 2,
					mPaint);
		} else if (curTextAction != null) {
			canvas.drawBitmap(this.deleteIcon, curTextAction.getLeft()
					- deleteIcon.getWidth() / 2, curTextAction.getTop()
					- deleteIcon.getHeight() / 2, mPaint);
		}

	}

	/**
	 * get real x
	 * 
	 * @param x
	 * @return
	 */
	public float getRealX(float x) {
		// Inverse of the zoom about the centre followed by the pan. Example: width 1000, zoom 2,
		// no pan; screen x 500 maps to 500 (the centre is fixed) and screen x 0 maps to 250.
		return ((viewWidth * totalScale - viewWidth) / 2 + x) / totalScale
				- mPosX;
	}

	/**
	 * get real y
	 * 
	 * @param y
	 * @return
	 */
	public float getRealY(float y) {
		// Same inversion as getRealX, applied to the vertical axis.
		return ((viewHeight * totalScale - viewHeight) / 2 + y) / totalScale
				- mPosY;
	}

	@Override
	public void run() {
		// Redraws about once per millisecond until isLoop is cleared; saveImage and surfaceDestroyed
		// clear it.
		while (isLoop) {
			try {
				// The 1 ms sleep leaves room for the touch thread between frames.
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			draw();
		}
	}

	/**
	 * 设置是否在循环中绘画
	 * 
	 * @param isLoop
	 */
	public void setLoop(boolean isLoop) {
		// Clearing the flag ends the render thread after its current frame; setting it again does
		// not start a thread that has already ended.
		this.isLoop = isLoop;
	}

	/**
	 * Records the surface size. Actions are drawn and moved against these dimensions, and touch
	 * mapping uses them.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// 背景高宽使用view尺寸
		bgBitmapWidth = width;
		bgBitmapHeight = height;
		// 保存实际view高宽
		viewWidth = width;
		viewHeight = height;
		int[] location = new int[2];
		this.getLocationOnScreen(location);
		// 计算实际view中心点位置
		viewCenterX = (viewWidth) / 2;
		viewCenterY = viewHeight/2;
		// Stroke width scales with view width: ds 0.0075 on a 1000 px view gives 7.5 px, and after
		// setPaintSize(2) it gives 15 px.
		mPaint.setStrokeWidth(ds * viewWidth);
	}

	public void surfaceCreated(SurfaceHolder arg0) {
		setImage(bitmapBG);
		// The render loop stops with the surface and starts again with the next one; the loop
		// started by the constructor, still running, goes on alone.
		isLoop = true;
		if (!loopThread.isAlive()) {
			loopThread = new Thread(this);
			loopThread.start();
		}
	}

	public void surfaceDestroyed(SurfaceHolder arg0) {
		// The render thread exits after its current frame and no longer touches the surface.
		isLoop = false;
	}

	/**
	 * 导出线条数据
	 */
	public File exportLines() {
		// Returns null when nothing has been drawn. Non-stroke actions call setJson before
		// serialization; strokes are written as they are.
		if (allList != null && allList.size() > 0) {
			// 转换线条数据
			for (BaseDrawAction action : allList) {
				if (action instanceof DoodleAction == false) {
					action.setJson();
				}
			}
			// With HTML escaping disabled, characters such as < and = are written literally rather
			// than as unicode escapes.
			Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
			PictureModelDto pictureModelDto = new PictureModelDto();
			pictureModelDto.setSs(allList);
			// set bgid
			pictureModelDto.setBg(bgId);
			String temp = mGson.toJson(pictureModelDto);

			File dirFile = new File(Environment.getExternalStorageDirectory()
					+ "/yobook");
			// mkdir creates only the last directory level.
			if (!dirFile.exists()) {
				dirFile.mkdir();
			}
			// The file is named by the current time in milliseconds and has no extension.
			File file = new File(dirFile, "" + System.currentTimeMillis());
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				fos.write(temp.getBytes());
				fos.flush();
				fos.close();
				fos = null;
				return file;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return file;
		}
		return null;
	}

	/**
	 * 上一步
	 */
	public void preAction() {
		// Undo works only in pen mode and removes the most recent stroke, skipping text and
		// bubbles above it. Example: [stroke A, text, stroke B, bubble] loses stroke B and keeps
		// the bubble.
		if (drawModel == 1 && currentPaintIndex > -1 && allList.size() > 0) {
			for (int i = allList.size() - 1; i >= 0; i--) {
				BaseDrawAction temp = allList.get(i);
				if (temp instanceof DoodleAction) {
					allList.remove(i);
					redoList.add(temp);
					currentPaintIndex--;
					return;
				}
			}
		}
	}

	/**
	 * 下一步
	 */
	public void fowardAction() {
		// Redo pops the last undone stroke and appends it at the end of allList, on top of
		// anything added since, not at its former position.
		if (drawModel == 1 && redoList.size() > 0) {
			BaseDrawAction temp = redoList.get(redoList.size() - 1);
			redoList.remove(redoList.size() - 1);
			allList.add(temp);
			currentPaintIndex++;
		}
	}

	/**
	 * 设置画笔颜色
	 * 
	 * @param color
	 */
	public void setColor(int color) {
		// The new colour applies to strokes begun after this call.
		this.color = color;
	}

	/**
	 * 设置画笔大小
	 * 
	 * @param pt
	 */
	public void setPaintSize(float pt) {
		// The size multiplies the base step: pt 2 gives ds 0.015. The call also switches to pen
		// mode.
		ds = 0.0075f * pt;
		setDrawModel(1);
	}

	/**
	 * 设置画图模式
	 * 
	 * @param drawModel
	 *            1:笔，2:文字，3:气泡
	 */
	public void setDrawModel(int drawModel) {
		// Only the references are dropped; the actions' own selected flags are left as they are.
		this.drawModel = drawModel;
		curBubAction = null;
		curTextAction = null;
	}

	/**
	 * 增加气泡
	 */
	public void createBub(int index, String bubImgPath) {
		// The index travels as a string and is parsed back in doInBackground; the bubble is added
		// to the list only when the download completes.
		new ImageTask().execute(index + "", bubImgPath);
	}

	/**
	 * 增加文字
	 */
	public void createTxt(int index) {

		// The three indexes differ only in the text key and two size arguments; any other index
		// adds nothing but still passes the empty TextAction to the activity.
		TextAction textAction = new TextAction();

		if (index == 1) {
			textAction.setData("1", 0.5f, 0.5f, 0.2f, 0.2f, 0.05f,
					viewWidth, viewHeight);
			allList.add(textAction);
			textAction.setSelected(true);
			currentPaintIndex++;

		} else if (index == 2) {
			textAction.setData("2", 0.5f, 0.5f, 0.3f, 0.3f, 0.05f,
					viewWidth, viewHeight);
			allList.add(textAction);
			textAction.setSelected(true);
			currentPaintIndex++;
		} else if (index == 3) {

			textAction.setData("3", 0.5f, 0.5f, 0.4f, 0.4f, 0.05f,
					viewWidth, viewHeight);
			allList.add(textAction);
			textAction.setSelected(true);
			currentPaintIndex++;
		}
		// The cast requires the view to be hosted by ReDrawPictureActivity; any other host throws
		// ClassCastException.
		ReDrawPictureActivity reDrawPictureActivity = (ReDrawPictureActivity) this
				.getContext();
		reDrawPictureActivity.updateDrawText(textAction);
	}

	/**
	 * 导出图片
	 */
	public File saveImage() {
		// 设置循环绘画标志为false
		isLoop = false;
		// Stops the render loop before drawing the actions; nothing here turns it back on.
		File dirFile = new File(Environment.getExternalStorageDirectory()
				+ "/yobook");
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File file = new File(dirFile, System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = null;
		if (bitmapBG == null) {
			// Falls back to a white resource so the export always has a base bitmap.
			bitmapBG = BitmapFactory.decodeResource(getResources(),
					R.drawable.white_bg);
		}
		// 构建缩放后的图
		Bitmap newBitmap = Bitmap.createScaledBitmap(bitmapBG, (int) viewWidth,
				(int) viewHeight, true).copy(Bitmap.Config.ARGB_8888, true);
		// 根据新图构建画布
		Canvas canvas = new Canvas(newBitmap);
		// Turns on anti-aliasing and bitmap filtering for every draw onto the export canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// The actions are in content coordinates, as the background is: neither the view's zoom
		// nor its pan applies to the export.
		canvas.scale(1, 1, viewCenterX, viewCenterY);
		// 描绘绘画记录内容
		for (BaseDrawAction temp : allList) {
			// Each action receives the integer output size before it draws onto the bitmap.
			temp.setConvertData((int) viewWidth, (int) viewHeight);
			temp.draw(canvas, viewWidth, viewHeight, mPaint);
		}
		try {
			// 导出图片
			fos = new FileOutputStream(file);
			newBitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
			fos.flush();
			fos.close();
			fos = null;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Pixel memory is freed once the file has been written; the File is returned either way.
		newBitmap.recycle();
		return file;
	}

	/**
	 * 设置bgId
	 * 
	 * @param bgId
	 */
	public void setBgId(long bgId) {
		// The id is written into the exported JSON by exportLines.
		this.bgId = bgId;
	}

	/**
	 * 手势缩放
	 */
	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		/**
		 * Resetting the last focus makes each new pinch start without a pan jump.
		 */
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			lastFocusX = -1;
			lastFocusY = -1;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// 设置手势缩放标志
			isScale = true;
			// 叠加缩放比例
			totalScale *= detector.getScaleFactor();
			// 获取中心点位置
			focusX = detector.getFocusX();
			focusY = detector.getFocusY();
			// On the first event of a gesture the baseline becomes the current focus, so the delta
			// is 0. After that the pan follows the focus in screen pixels: a focus moving 30 px
			// right adds 30 to mPosX.
			if (lastFocusX == -1) {
				lastFocusX = focusX;
			}

			if (lastFocusY == -1) {
				lastFocusY = focusY;
			}
			mPosX += focusX - lastFocusX;
			mPosY += focusY - lastFocusY;
			lastFocusX = focusX;
			lastFocusY = focusY;
			invalidate();
			return true;
		}
	}

	/**
	 * 下载图片的异步任务类
	 * 
	 */
	class ImageTask extends AsyncTask<String, Integer, Bitmap> {

		/**
		 * Set on the worker thread and read in onPostExecute, which the task runs afterwards on
		 * the UI thread.
		 */
		int id = 0;

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result == null) {
				return;
			}
			// Runs on the UI thread. The new bubble becomes the selection, sized as a fraction of
			// the view: a 200 px bitmap on a 1000 px view gives 0.2.
			curBubAction = new BubAction();
			curBubAction.setData(result, 0.5f, 0.5f,
					result.getWidth() / viewWidth,
					result.getHeight() / viewHeight, viewWidth, viewHeight);
			curBubAction.setId(id);
			allList.add(curBubAction);
			curBubAction.setSelected(true);
			currentPaintIndex++;
		}

		@Override
		protected Bitmap doInBackground(String... mParts) {
			Bitmap bitmap = null;
			InputStream bis = null;
			try {
				DefaultHttpClient mHttpClient = new DefaultHttpClient();
				HttpGet mHttpGet = new HttpGet(mParts[1]);
				HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
				id = Integer.parseInt(mParts[0]);
				// 总长度
				long file_length = 0;
				// Any status other than 200 yields null, and onPostExecute then adds nothing.
				if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
					bis = mHttpResponse.getEntity().getContent();
					file_length = mHttpResponse.getEntity().getContentLength();
				} else {
					return null;
				}

				byte data[] = new byte[1024];

				int len = 0;
				int total_length = 0;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while ((len = bis.read(data)) != -1) {
					total_length += len;
					// 调用publishProgress公布进度
					int value = (int) ((total_length / (float) file_length) * 100);
					publishProgress(value);
					baos.write(data, 0, len);
				}
				byte[] bytes = baos.toByteArray();
				// Data that is not an image decodes to null, so no bubble is added.
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return bitmap;
		}
	}

	// -----------------------------------------------------------------------
	public static double radianToDegree(double radian) {
		// Converts radians to degrees, for example pi/2 to 90.
		return radian * 180.0d / Math.PI;
	}

	private float distance4PointF(float x1, float y1, float x2, float y2) {
		float disX = x2 - x1;
		float disY = y2 - y1;
		// Euclidean distance: (0,0) to (3,4) gives 5.
		return FloatMath.sqrt(disX * disX + disY * disY);
	}

}
