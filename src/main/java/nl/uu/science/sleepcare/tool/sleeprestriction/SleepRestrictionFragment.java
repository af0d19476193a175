package nl.uu.science.sleepcare.tool.sleeprestriction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import nl.uu.science.sleepcare.R;

/**
 * Shows one tab of sleep restriction texts. The tab is chosen by the TAB_NUMBER argument, which
 * must be set before the view is created.
 */
public class SleepRestrictionFragment extends Fragment{
	
	public static final String TAB_NUMBER = "tab_number";
	private int tabNumber;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Reuses the sleep hygiene layout, so it must contain the sleep_hygiene_listview looked up
		// in onActivityCreated.
		return inflater.inflate(R.layout.sleep_hygiene_fragment, container, false);
	}
	
	@Override	//executed at the moment the container activity is finished creating itself!!
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null here because onCreateView has already returned the inflated
		// layout.
		ListView listview = (ListView) getView().findViewById(R.id.sleep_hygiene_listview);
		// From the arguments, which the framework also hands to a page it recreates. A missing
		// key gives 0, which shows the first tab's texts.
		this.tabNumber = getArguments().getInt(TAB_NUMBER);
		ArrayList<String> list = new ArrayList<String>();
		ListAdapter ladapter;

		
		// Tabs 0 to 3 each add a fixed set of strings. Any other number leaves the list empty and
		// shows no rows.
		switch(tabNumber)
		{ 
		case 0:
			
			list.add(getResources().getString(R.string.sr_info1));
			list.add(getResources().getString(R.string.sr_info2));
			list.add(getResources().getString(R.string.sr_info3));
			list.add(getResources().getString(R.string.sr_info4));
			list.add(getResources().getString(R.string.sr_info5));
			break;
		
		case 1:
			
			list.add(getResources().getString(R.string.sr_sleepPressure1));
			list.add(getResources().getString(R.string.sr_sleepPressure2));
			break;
		
		case 2:
			
			list.add(getResources().getString(R.string.sr_SE1));
			list.add(getResources().getString(R.string.sr_SE2));
			break;
		
		case 3:
			// The first three tips become a single row, separated by blank lines. The remaining
			// tips get one row each.
			list.add(getResources().getString(R.string.sr_tips1) + "\n\n" + getResources().getString(R.string.sr_tips2) + "\n\n" + getResources().getString(R.string.sr_tips3));
			list.add(getResources().getString(R.string.sr_tips4));
			list.add(getResources().getString(R.string.sr_tips5));
			list.add(getResources().getString(R.string.sr_tips6));
				
		}
		// Each string becomes one row. With this constructor, ArrayAdapter needs
		// sleep_hygiene_item to be a plain TextView.
		ladapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.sleep_hygiene_item, list);
		listview.setAdapter(ladapter);
	}
	
	@Override
	public void setUserVisibleHint(boolean visible)
	{	//executing all all LISTENER CODE here, not changing any GUI components!!
		
		//these are customized if's in case you want to do things differently
		//in cases where the user gets to look at the fragment or when he switches away again.

		super.setUserVisibleHint(visible);
		// This only logs. The first branch fires when a shown fragment loses the hint, the second
		// when an unshown one gains it.
		if (this.isVisible())
		{
			//we check if the fragment is visible because the statement above can be called before the fragment is visible!
			if(!visible)
			{
				Log.d("SleepRestrictionFragment", "Not visible anymore");
			}
		}
		else
		{
			if(visible)
				Log.d("SleepRestrictionFragment", "Become visible again");
		}
	}


}
