/*
 * Draws a circular record button: a filled white disc inside a translucent ring, plus, while
 * running, an arc that sweeps clockwise from the top in proportion to progress over maxProgress.
 * startProgress enlarges the ring, resets progress and starts progressRunnable on the view's
 * Handler. That runnable adds 1 every 100 ms until progress reaches maxProgress or the state
 * becomes stopped. stopProgress restores the smaller ring and hides the arc. setProgress can
 * overwrite the value at any time, and ticking continues from the new value.
 */
package com.dorravex.OAConnect.view.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;

public class RecorderVideoProgressBar extends View {
	public Context context;
	public Handler handler;
	public int strokeWidth;// 边框的宽度
	public int arcWidth; // 进度条的宽度
	public int margin;// 外边框圆离边距的距离

	public String logTag = "RecorderVideoProgress";// 日志标签
	/**
	 * currentState is compared against stateRunning and stateStopped.
	 */
	public int currentState = 0;// 当前状态
	public int stateRunning = 1;// 运行状态
	public int stateStopped = 2;// 停止
	public int maxProgress = 100;// 默认的最大进度
	public int progress = 0;// 当前进度
	private Paint paint;

	public RecorderVideoProgressBar(Context context) {
		
		super(context, null);
		init(context);

	}

	public RecorderVideoProgressBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public RecorderVideoProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init(context);
	}

	/**
	 * 初始化
	 */
	@SuppressWarnings("deprecation")
	private void init(Context c) {
		this.context = c;
		initPaint();
		handler = new Handler();
		margin = DeviceUtil.dp2px(20);
		strokeWidth = DeviceUtil.dp2px(8);
		arcWidth = DeviceUtil.dp2px(5);
	}

	/**
	 * 初始化画笔
	 */
	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);// 抗锯齿
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centreY = getHeight() / 2;// 获取到控件的高度的中心点
		int centreX = getWidth() / 2;// 获取到控件的宽度的中心点
		// The radii come from the height only. With a height of 200 px, strokeWidth 16 and margin
		// 40, the ring's centre line sits at 100 - 8 - 40 = 52 and the disc radius is 44, so the
		// disc meets the ring's inner edge.
		int ringRadius = centreY - strokeWidth / 2-margin;// 获取外圆的半径
		int circleRadius = ringRadius - strokeWidth / 2;// 获取内心圆的半径

		paint.setStyle(Paint.Style.FILL);// 实心
		paint.setColor(context.getResources().getColor(R.color.white));// 设置画笔颜色
		paint.setAlpha(255);// 设置透明度
		canvas.drawCircle(centreX, centreY, circleRadius, paint);// 画出内圆

		paint.setStyle(Paint.Style.STROKE);// 空心
		paint.setStrokeWidth(strokeWidth);// 设置画笔的宽度
		paint.setAlpha(178);// 设置透明度
		canvas.drawCircle(centreX, centreY, ringRadius, paint);// 画出圆环

		Log.i(logTag, "---onDraw--mProgress:" + progress + "--animState:"
				+ currentState);

		if (currentState == stateRunning) {
			paint.setStrokeWidth(arcWidth);// 设置画笔的宽度
			paint.setAntiAlias(true); // 消除锯齿
			paint.setColor(context.getResources()
					.getColor(R.color.service_map_theme)); 
			paint.setAlpha(178);// 设置透明度
			// Insetting by half the arc width keeps the stroke inside the view's bounds. A
			// progress of 25 out of 100 sweeps 90 degrees.
			RectF oval = new RectF(arcWidth / 2, arcWidth / 2, getWidth()
					- arcWidth / 2, getHeight() - arcWidth / 2);// 用于定义的圆弧的形状和大小的界限
			canvas.drawArc(oval, -90, 360 * ((float) progress / (float) maxProgress),
					false, paint); // 根据进度画圆弧
		}		
	}

	/**
	 * 开始走动
	 */
	public void startProgress(int mMaxProgress) {
		currentState = stateRunning;
		this.maxProgress = mMaxProgress;
		margin = 0;
		strokeWidth = 37;
		strokeWidth = DeviceUtil.dp2px(37);
		progress = 0;
		// Clearing any pending tick first keeps repeated starts from running two chains at once.
		handler.removeCallbacks(progressRunnable);
		handler.postDelayed(progressRunnable, 100);
		invalidate();
	}

	/**
	 * 结束走
	 */
	public void stopProgress() {
		currentState = stateStopped;
		margin = DeviceUtil.dp2px(20);
		strokeWidth = DeviceUtil.dp2px(8);
		invalidate();
	}

	/**
	 * 设置进度条
	 * 
	 * @param result
	 */
	public void setProgress(int result) {
		progress = result;
		MyLogUtil.i(logTag + "---setProgress--mProgress:" + progress);
		invalidate();
	}

	Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			// The runnable does not repost once the limit is reached or after stopProgress, which
			// ends the chain. In the initial state 0 it also stops, because neither branch
			// reposts.
			if (progress >= maxProgress) {
				handler.removeCallbacks(progressRunnable);
			} else {
				if (currentState == stateRunning) {
					progress++;
					postInvalidate();
					handler.postDelayed(this, 100);// 递归调用
				} else if (currentState == stateStopped) {
					handler.removeCallbacks(progressRunnable);
				}
			}
		}
	};

}
