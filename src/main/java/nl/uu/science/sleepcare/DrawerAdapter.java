package nl.uu.science.sleepcare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer: section headers with an icon and clickable items, in the order
 * they were added. The list position of a row, headers included, is what MainActivity hands to
 * startTool.
 */
public class DrawerAdapter extends BaseAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADER = 1;

	private Context context;
	private LayoutInflater inflater;

	private ArrayList<String> titles = new ArrayList<String>();
	// Drawable name for headers, null for items.
	private ArrayList<String> drawableNames = new ArrayList<String>();

	public DrawerAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void addItem(String title) {
		titles.add(title);
		drawableNames.add(null);
		notifyDataSetChanged();
	}

	public void addSectionHeaderItem(String title, String drawableName) {
		titles.add(title);
		drawableNames.add(drawableName);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return drawableNames.get(position) == null ? TYPE_ITEM : TYPE_HEADER;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers cannot be clicked or checked.
		return getItemViewType(position) == TYPE_ITEM;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public String getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_ITEM) {
			TextView itemView = (TextView) convertView;
			if (itemView == null) {
				itemView = (TextView) inflater.inflate(R.layout.drawer_list_item, parent, false);
			}
			itemView.setText(titles.get(position));
			return itemView;
		}

		View headerView = convertView;
		if (headerView == null) {
			headerView = inflater.inflate(R.layout.drawer_list_header, parent, false);
		}
		TextView titleView = (TextView) headerView.findViewById(R.id.drawer_header_title);
		titleView.setText(titles.get(position));
		// The icon is looked up by name; 0 (unknown name) shows no icon.
		ImageView iconView = (ImageView) headerView.findViewById(R.id.drawer_header_icon);
		int iconId = context.getResources().getIdentifier(drawableNames.get(position), "drawable", context.getPackageName());
		iconView.setImageResource(iconId);
		return headerView;
	}
}
