package nl.uu.science.sleepcare.dialogue;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Map;

/**
 * Spinner entries for a dialogue choice, one per option in the map's order. Each entry keeps the
 * option id, and the spinner shows its label.
 */
public class DialogueSpinnerAdapter extends ArrayAdapter<DialogueSpinnerAdapter.SpinnerItem> {

	public DialogueSpinnerAdapter(Context context, Map<String, String> idToLabel) {
		super(context, android.R.layout.simple_spinner_item);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (Map.Entry<String, String> entry : idToLabel.entrySet()) {
			add(new SpinnerItem(entry.getKey(), entry.getValue()));
		}
	}

	/**
	 * One option: its id as a string of digits ("-1" for the hint) and the text shown.
	 */
	public static class SpinnerItem {

		private String id;
		private String label;

		public SpinnerItem(String id, String label) {
			this.id = id;
			this.label = label;
		}

		public String getId() {
			return id;
		}

		public String getLabel() {
			return label;
		}

		/**
		 * ArrayAdapter shows toString() in the row.
		 */
		@Override
		public String toString() {
			return label;
		}
	}
}
