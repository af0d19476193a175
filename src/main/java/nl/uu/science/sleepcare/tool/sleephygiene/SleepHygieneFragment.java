/*
 * Shows one page of the sleep hygiene pager as a list of advice texts. onCreateView inflates the
 * shared page layout; onActivityCreated reads the page index that the pager adapter stores under
 * TAB_NUMBER, gathers that topic's string resources and binds them to the ListView with an
 * ArrayAdapter. setUserVisibleHint only logs when the page is shown or hidden.
 */
package nl.uu.science.sleepcare.tool.sleephygiene;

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
 * Fragment is single element on a page in the ViewPager
 * 1 fragment = 1 page.
 * @see SleepHygieneFragmentPagerAdapter
 */

public class SleepHygieneFragment extends Fragment {

	/**
	 * Bundle key written by the pager adapter with the page position, 0 to 2.
	 */
	public final static String TAB_NUMBER = "tab_number";
	private int tabNumber;
	
	/**
	 * The view is not attached here, because the fragment manager adds it to the container.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sleep_hygiene_fragment, container, false);
    }
	
 
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view from onCreateView exists by now; the id must refer to a ListView.
        ListView listview = (ListView) getView().findViewById(R.id.sleep_hygiene_listview);
        // From the arguments, which the framework also hands to a page it recreates. A missing
        // key gives 0, which selects the food page.
        tabNumber = getArguments().getInt(TAB_NUMBER);
        
        // Row order in the list follows the order of the add calls.
        ArrayList<String> list = new ArrayList<String>();
        // Only indices 0 to 2 add items; there is no default branch, so any other value leaves the
        // list empty.
        switch (tabNumber) {
	        case 0: // Food and sleep
	        	
	            	list.add(getResources().getString(R.string.sh_food_cafeine));	            	
	            	list.add(getResources().getString(R.string.sh_food_alcohol));	            	
	            	list.add(getResources().getString(R.string.sh_food_nicotine));	            	
	            	list.add(getResources().getString(R.string.sh_food_food));	            	
	            	list.add(getResources().getString(R.string.sh_food_hunger));	            	
	            break;
	        case 1: // Sleep environment
	            	list.add(getResources().getString(R.string.sh_bedroom_sleep_work));
	            	list.add(getResources().getString(R.string.sh_bedroom_sleep_sex));
	            	list.add(getResources().getString(R.string.sh_bedroom_tv));
	            	list.add(getResources().getString(R.string.sh_bedroom_light));
	            	list.add(getResources().getString(R.string.sh_bedroom_matras));
	            	list.add(getResources().getString(R.string.sh_bedroom_sound));
	            	// The two temperature strings form one row, separated by a blank line.
	            	list.add(getResources().getString(R.string.sh_bedroom_temperature1)+"\n\n"+getResources().getString(R.string.sh_bedroom_temperature2));
	            	break;
	            
	        case 2: //Behaviors
            	// Most behaviour rows join a heading string and its text with a blank line into a
            	// single item.
            	list.add(getResources().getString(R.string.sh_behavior_bedtimes1)+"\n\n"+getResources().getString(R.string.sh_behavior_bedtimes2));
            	list.add(getResources().getString(R.string.sh_behavior_napping1)+"\n\n"+getResources().getString(R.string.sh_behavior_napping2));
            	list.add(getResources().getString(R.string.sh_behavior_do_nothing));
            	list.add(getResources().getString(R.string.sh_behavior_exercise1)+"\n\n"+getResources().getString(R.string.sh_behavior_exercise2));
            	list.add(getResources().getString(R.string.sh_behavior_sports1)+"\n\n"+getResources().getString(R.string.sh_behavior_sports2));
            	list.add(getResources().getString(R.string.sh_behavior_rituals1)+"\n\n"+getResources().getString(R.string.sh_behavior_rituals2));
            	list.add(getResources().getString(R.string.sh_behavior_reading));
            	list.add(getResources().getString(R.string.sh_behavior_end_day));
            	list.add(getResources().getString(R.string.sh_behavior_alarm));
            	list.add(getResources().getString(R.string.sh_behavior_morning_light));
            	list.add(getResources().getString(R.string.sh_behavior_bath));
            	list.add(getResources().getString(R.string.sh_behavior_warning));
            break;
        }
        
        // The item layout must be a TextView for this ArrayAdapter constructor, which shows each
        // string as one row.
        ListAdapter ladapter= new ArrayAdapter<String>(
        		getActivity().getApplicationContext(),
        		R.layout.sleep_hygiene_item, list);
        listview.setAdapter(ladapter);
        
    }
	
	/**
	 * Logs when the page becomes visible or hidden
	 */
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Logs only when the new hint contradicts isVisible(): hidden while shown, or shown while
        // not yet shown.
        if (isVisible()) {
            if (!isVisibleToUser) {
            	Log.d("SleepHygieneFragment","Not visible anymore");
            }
        } else {
            if (isVisibleToUser) {
            	Log.d("SleepHygieneFragment","Become visible again");
            }
        }
    }
}
