/*
 * Three diary states in a fixed cycle, each carrying a display label and resource ids for a
 * background colour and a text colour. A static map turns labels back into constants, and getNext
 * steps through the states in declaration order.
 */
package nl.uu.science.sleepcare.tool.diary;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import nl.uu.science.sleepcare.R;

/**
 * Represents a state on the sleep diary. This is, one of the following:
 * ASLEEP, AWAKE, or OUT_OF_BED.
 */
public enum State {
	ASLEEP("slaap", R.color.asleep, R.color.asleep_txt), AWAKE("wakker",
			R.color.awake, R.color.awake_txt), OUT_OF_BED("uit bed",
			R.color.out_of_bed, R.color.out_of_bed_txt);

	private static final Map<String, State> lookup = new HashMap<String, State>();
	static {
		// The map is keyed by label, so getByName returns null for any text that is not one of the
		// three labels.
		for (State s : EnumSet.allOf(State.class)) {
			lookup.put(s.getName(), s);
		}
	}

	private String name;
	private int color;
	private int textcolor;

	private State(String name, int color, int textcolor) {
		this.name = name;
		this.color = color;
		this.textcolor = textcolor;
	}

	public String getName() {
		return name;
	}

	public int getColor() {
		return color;
	}

	public int getTextColor() {
		return textcolor;
	}

	public State getNext() {
		// Wraps with modulo: OUT_OF_BED has ordinal 2, (2 + 1) % 3 = 0, so the next state is
		// ASLEEP.
		return values()[(this.ordinal() + 1) % values().length];
	}

	@Override
	public String toString() {
		return name;
	}

	public static State getByName(String name) {
		return lookup.get(name);
	}

}
