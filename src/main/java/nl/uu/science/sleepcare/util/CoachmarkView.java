package nl.uu.science.sleepcare.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import nl.uu.science.sleepcare.R;

/**
 * Translucent overlay that draws a help line and a dot over each Button or TextView among its
 * sibling views.
 */
public class CoachmarkView extends View {

	private Rect reusableRect;
	private Paint paint;

	// View types that get a coachmark
	Class<?>[] types = {Button.class, TextView.class, AppCompatButton.class, AppCompatTextView.class};
	/**
	 * Matching uses the exact runtime class, so subclasses such as EditText or custom buttons get
	 * no dot.
	 */
	Collection<?> over = Arrays.asList(types);

	/**
	 * Both constructors go through the two-argument one, which creates paint and reusableRect for
	 * onDraw.
	 */
	public CoachmarkView(Context context) {
		this(context, null);
	}

	public CoachmarkView(Context ctx, AttributeSet attributes) {
		super(ctx, attributes);
		paint = new Paint();
		reusableRect = new Rect();
	}

	@Override
	public void onDraw(Canvas canvas) {
		//The alpha value (0-255) determines the amount of darkening
		canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), 102, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
		// Everything below is drawn into the layer saved above at alpha 102 of 255, about 40%
		// opacity.
		super.onDraw(canvas);
		
		
		// Draw text tutorial
		paint.setColor(getResources().getColor(R.color.awake));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(24f);
		Rect bounds = reusableRect;
		// The text is centred: with a 400x600 canvas and 200x20 text bounds, it is drawn at x=100,
		// y=290.
		paint.getTextBounds("This is a transparant help overlay", 0, "This is a transparant help overlay".length(), bounds);
		canvas.drawText("This is a transparant help overlay", canvas.getWidth() / 2 - bounds.width() / 2,
				canvas.getHeight() / 2 - bounds.height() / 2, paint);
		
		
		// Draw coachmark icons on circle centers, shifted by a fixed vertical offset
		List<Point> mCoordinates = checkLowerLayer();
		// The points are screen coordinates, but drawing uses this view's own coordinates. Only
		// the fixed 5 px and 146 px shifts are applied, with radius 10.
		for (Point p : mCoordinates)
			canvas.drawCircle(p.x - 5, p.y - 5 - 146, 10, paint);
		
	}
	
	/*
	 *	Returns the height of the action bar in pixels.
	 */
	public int getActionBarHeight(){
	    int actionBarHeight = 0;
	    TypedValue tv = new TypedValue();
	    	// When the theme has no actionBarSize, or below Honeycomb, tv stays unresolved and the
	    	// result is 0.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    	{
	    	    if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
	    	    {
	    	        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
	    	    }
	    	}
	    	else
	    	{
	    	    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
	    	}
	    	return actionBarHeight;
	}
	
	/**
	 * Scans the siblings of this view, skipping itself, so the parent must be a ViewGroup.
	 */
	private List<Point> checkLowerLayer()
	{
		ViewGroup parent = (ViewGroup)getParent();
		List<Point> results = new ArrayList<Point>();
		int x = parent.getChildCount();
		for (int i = 0; i < x; i++) {
			View child = parent.getChildAt(i);
			if(child != this)
				findDescendants(results, child);
			}
			
		return results;
	}

	/*
	 *	Collects the centers of all views of interest in the hierarchy below the given view.
	 */
	private void findDescendants(List<Point> results, View view) {
		
		if (over.contains(view.getClass())) { //checking if current view is of interest
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// Centre in screen pixels, e.g. a view at (100,200) sized 80x40 gives (140,220).
			results.add(new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2));
	    }
		// The search recurses even below matched views, so nested matches also get dots.
		if (view instanceof ViewGroup) {
	        ViewGroup vg = (ViewGroup) view;
	        for (int i = 0; i < vg.getChildCount(); i++) {
	        	findDescendants(results, vg.getChildAt(i)); //the child is iterated through, including child-views within the child.
	        }
	    }
	}
}
