/*
 * A button that moves to the next State on every click, showing that state's label and colours. It
 * counts clicks, which getNumberOfClicks reports, and exposes the current state as a custom
 * drawable state.
 */
package nl.uu.science.sleepcare.tool.diary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import nl.uu.science.sleepcare.R;

public class TriStateToggleButton extends Button {

	private State state = State.ASLEEP;
	private int numberOfClicks;

	public TriStateToggleButton(Context context) {
		super(context);
		setState(State.ASLEEP);
		numberOfClicks = 0;
	}

	public TriStateToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setState(State.ASLEEP);
		numberOfClicks = 0;

	}

	public TriStateToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setState(State.ASLEEP);
		numberOfClicks = 0;
	}

	@Override
	public boolean performClick() {
		// The state advances before super.performClick, so click listeners already see the new
		// state.
		nextState();
		numberOfClicks++;

		return super.performClick();
	}

	public int getNumberOfClicks() {
		return numberOfClicks;
	}

	private static final int[] STATE_ASLEEP_SET = { R.attr.asleep };
	private static final int[] STATE_AWAKE_SET = { R.attr.awake };
	private static final int[] STATE_OUT_OF_BED_SET = { R.attr.out_of_bed };

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {

		// Extra room is reserved for one entry per State, although only the current state's single
		// attribute is merged.
		final int[] drawableState = super
				.onCreateDrawableState(extraSpace + State.values().length);
		// If this runs from the superclass constructor, state is still null, because field
		// initializers run only after super returns.
		if (state != null) {
			switch (state) {
			case ASLEEP:
				mergeDrawableStates(drawableState, STATE_ASLEEP_SET);
				break;
			case AWAKE:
				mergeDrawableStates(drawableState, STATE_AWAKE_SET);
				break;
			case OUT_OF_BED:
				mergeDrawableStates(drawableState, STATE_OUT_OF_BED_SET);
				break;
			default:
				break;
			}
		}

		return drawableState;
	}

	public void setState(State state) {
		this.state = state;
		setText(state.getName());
		// The background takes the colour resource id directly, while the text colour is first
		// resolved to a colour value.
		setBackgroundResource(state.getColor());
		setTextColor(getResources().getColor(state.getTextColor()));
	}

	public State getState() {
		return this.state;
	}

	public void nextState() {
		setState(state.getNext());
	}

}
