/*
 * Freehand drawing surface that records each finger stroke as a path tagged with the current draw
 * or erase mode, and repaints all strokes in order. The view listens to its own touches: a down
 * event starts a new entry at index count, and move and up events extend that path and rewrite the
 * same entry. Erase mode removes no strokes; onDraw paints erase strokes in wide white over the
 * earlier black ones. clear() empties the list and returns to draw mode, while setStroke rebuilds
 * both paints and also resets the mode to draw.
 */
package com.TalviMex.android.Bank.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.TalviMex.android.Bank.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.Iterator;

public class ScribbleView extends View implements View.OnTouchListener {

	ArrayList<Paths> paths;
	Path path;
	/**
	 * Index of the stroke being drawn; -1 means none yet, so the first down event moves it to 0.
	 */
	int count = -1;
	Paths pathModel;

	enum DRAW_MODE {
		DRAW, ERASE
	};

	DRAW_MODE mode;

	Paint blackPaint, whitePaint;

	Context mContext;
	float stroke = 5;

	public ScribbleView(Context context) {
		super(context);
		this.mContext = context;
		init(stroke);
	}

	public ScribbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(stroke);
	}

	public ScribbleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(stroke);

	}

	public void setContext(Context ctx) {
		mContext = ctx;
	}

	public void init(float stroke) {

		paths = new ArrayList<Paths>();
		path = new Path();

		paths.clear();
		if (CommonUtilities.currentSDK() >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(LAYER_TYPE_HARDWARE, null);
		}

		setFocusable(true);
		setFocusableInTouchMode(true);
		this.setOnTouchListener(this);

		setStroke(stroke);
	}

	public void setStroke(float stroke) {
		this.stroke = stroke;
		blackPaint = new Paint();
		blackPaint.setColor(Color.BLACK);
		blackPaint.setStrokeWidth(this.stroke);
		blackPaint.setDither(true);
		blackPaint.setStyle(Paint.Style.STROKE);
		blackPaint.setStrokeJoin(Paint.Join.ROUND);
		blackPaint.setStrokeCap(Paint.Cap.ROUND);
		blackPaint.setPathEffect(new CornerPathEffect(10));
		blackPaint.setAntiAlias(true);

		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		// The eraser width stays 50 whatever stroke width is passed in.
		whitePaint.setStrokeWidth(50);
		whitePaint.setStyle(Paint.Style.STROKE);
		whitePaint.setAntiAlias(true);

		// Because of this line, calling setStroke after delete() switches the view back to draw
		// mode.
		mode = DRAW_MODE.DRAW;
	}

	public float getStrokeWidth() {
		return this.stroke;
	}

	public void clear() {
		count = -1;
		invalidate();
		paths.clear();
		path = new Path();
		mode = DRAW_MODE.DRAW;
	}

	public void delete() {
		mode = DRAW_MODE.ERASE;
		invalidate();
	}

	public boolean getDeleteEnabled() {
		return mode == DRAW_MODE.ERASE;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			count++;
			pathModel = new Paths();

			path = new Path();

			path.moveTo(event.getX(), event.getY());
			break;

		case MotionEvent.ACTION_MOVE:

			path.lineTo(event.getX(), event.getY());
			break;

		case MotionEvent.ACTION_UP:

			path.lineTo(event.getX(), event.getY());

			break;

		default:
			break;
		}

		// Mode and path are written on every event, so a stroke takes the mode that is current at
		// its latest event.
		pathModel.mode = mode;
		pathModel.path = path;

		// Replace the stroke at the current index, or append it if none exists yet
		try {
			// When count equals the list size, get throws and the catch appends the stroke. For
			// example, on the first stroke count is 0 and the list is empty, so the stroke is
			// added at index 0 and the moves that follow replace it there.
			if (paths.get(count) != null) {
				paths.set(count, pathModel);
			} else {
				paths.add(pathModel);
			}
		} catch (Exception e) {
			paths.add(pathModel);
		}

		invalidate();

		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {

		// List order is drawing order, so a later white stroke covers earlier black ones.
		Iterator<Paths> iterator = paths.iterator();

		while (iterator.hasNext()) {
			Paths entry = iterator.next();
			canvas.drawPath(entry.path, entry.mode == DRAW_MODE.ERASE ? whitePaint
					: blackPaint);
		}

	}

	class Paths {
		DRAW_MODE mode;
		Path path;
	}

}
