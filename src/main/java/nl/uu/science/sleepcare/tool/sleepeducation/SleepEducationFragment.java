/*
 * Shows one page of the sleep education pager as a scrolling list of text items. onCreateView
 * inflates the page layout; onActivityCreated then reads the page index from the fragment
 * arguments, collects that topic's string resources in display order, and binds them to the
 * ListView through an ArrayAdapter. The pager adapter creates each page and sets the index under
 * TAB_NUMBER, so arguments must be set before the fragment is attached. setUserVisibleHint only
 * logs visibility changes.
 */
package nl.uu.science.sleepcare.tool.sleepeducation;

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

public class SleepEducationFragment extends Fragment {

	/**
	 * Bundle key shared with the pager adapter, which stores the page position (0 to 7) under it.
	 */
	public final static String TAB_NUMBER = "tab_number";
	/**
	 * Set in onActivityCreated and used only there to choose the topic.
	 */
	private int tabNumber;
	
	/**
	 * attachToRoot is false because the fragment manager adds the returned view to the container
	 * itself; attaching it here as well would add it twice.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sleep_hygiene_fragment, container, false);
    }
	
 
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // getView() is the view returned by onCreateView, which has already run by this point; the
        // layout's id must name a ListView or the cast fails.
        ListView listview = (ListView) getView().findViewById(R.id.sleep_hygiene_listview);
        // From the arguments, which the framework also hands to a page it recreates. A Bundle
        // without this key gives 0, which selects the short facts page.
        tabNumber = getArguments().getInt(TAB_NUMBER);
        
        // Each entry becomes one list row, in the order added.
        ArrayList<String> list = new ArrayList<String>();
        // Cases 0 to 7 match the eight positions the pager adapter creates; any other value falls
        // to the empty default and the page shows an empty list.
        switch (tabNumber) {
	        case 0: // Short facts
	        	
	        	list.add(getResources().getString(R.string.se_shortFacts1));
	        	list.add(getResources().getString(R.string.se_shortFacts2));
	        	list.add(getResources().getString(R.string.se_shortFacts3));
	        	list.add(getResources().getString(R.string.se_shortFacts4));
	        	list.add(getResources().getString(R.string.se_shortFacts5));
	        	list.add(getResources().getString(R.string.se_shortFacts6));
	        	
	            break;
	        case 1: // Sleep cycle
	        	
	        	list.add(getResources().getString(R.string.se_sleepCycleShort));
	        	
	        	list.add(getResources().getString(R.string.se_sleepCyclePart1));
	        	
	        	list.add(getResources().getString(R.string.se_sleepCyclePart2));
	        	
	        	list.add(getResources().getString(R.string.se_sleepCyclePart3));
	        	
	        	
	        	list.add(getResources().getString(R.string.se_sleepCyclePart4));
	        	
	        	// Two strings are joined with a blank line so that they appear as a single row
	        	// rather than two.
	        	String partlist1 = getResources().getString(R.string.se_sleepCyclePart5);
	        	partlist1+="\n\n"+getResources().getString(R.string.se_sleepCyclyPart5a);
	        	list.add(partlist1);
	        	
	        	list.add(getResources().getString(R.string.se_sleepCyclePart6));
	        	
	        	list.add(getResources().getString(R.string.se_sleepCyclePart7));
	        	
	        	
	            break;
		        	
        case 2: // How much sleep do I need
        	
            	list.add(getResources().getString(R.string.se_sleepAmountShort));	            	
            	list.add(getResources().getString(R.string.se_sleepAmountPart1));	            	
            	list.add(getResources().getString(R.string.se_sleepAmountPart2));	            	
            	list.add(getResources().getString(R.string.se_sleepAmountPerceived));	            	
                break;
	        case 3: // How sleep changes with age
	        	list.add(getResources().getString(R.string.se_sleepAge));
            	list.add(getResources().getString(R.string.se_sleepAgePart1));
            	list.add(getResources().getString(R.string.se_depthSleepAge));
            	list.add(getResources().getString(R.string.se_depthSleepAgePart1));
	            break;
	            
	        case 4: // Do animals sleep too	:-)
	        	list.add(getResources().getString(R.string.se_sleepAnimalsShort));
            	list.add(getResources().getString(R.string.se_sleepAnimalsPart1));
            	list.add(getResources().getString(R.string.se_sleepAnimalsPart2));
	        	break;
	        case 5: // What is a sleep disorder
	        	
	            	list.add(getResources().getString(R.string.se_sleepDisorders));	            	
	            	list.add(getResources().getString(R.string.se_sleepDisordersPart1));	            	
	            	list.add(getResources().getString(R.string.se_sleepDisordersPart2));
	            	list.add(getResources().getString(R.string.se_apneu));
	            	list.add(getResources().getString(R.string.se_restlessLegs));
	            	list.add(getResources().getString(R.string.se_narcolepsie));
	            	list.add(getResources().getString(R.string.se_parasomnie));
	            	break;
	        case 6: // Causes of sleep problems
	        	
	        	list.add(getResources().getString(R.string.se_causesShort));
	        	
	        	list.add(getResources().getString(R.string.se_causesPart0));
	        	
            	list.add(getResources().getString(R.string.se_causesPart1));	            	
            	list.add(getResources().getString(R.string.se_causesPart2));	            	
            	list.add(getResources().getString(R.string.se_causesPart3));	            	
            	list.add(getResources().getString(R.string.se_causesPart4));
	        	break;
	        case 7: // Sleep and medication
	        	list.add(getResources().getString(R.string.se_sleepmedication));
            	list.add(getResources().getString(R.string.se_sleepmedicationPart1));
            	list.add(getResources().getString(R.string.se_sleepmedicationPart2));
            	list.add(getResources().getString(R.string.se_sleepmedicationPart3));
            	list.add(getResources().getString(R.string.se_sleepmedicationPart4));
            	list.add(getResources().getString(R.string.se_sleepmedicationPart5));
            	list.add(getResources().getString(R.string.se_sleepmedicationPart6));
            	list.add(getResources().getString(R.string.se_sleepmedicationPart7));
	        	break;
	        default:
        }
        
        // This ArrayAdapter constructor needs sleep_hygiene_item to be a layout whose root is a
        // TextView; each row's text is the string's toString().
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

        // isVisible() reports whether the page is currently shown (added, not hidden, view
        // attached); logging happens only when the new hint disagrees with that state, so a hint
        // that matches it logs nothing.
        if (isVisible()) {
            if (!isVisibleToUser) {
            	Log.d("SleepEducationFragment","Not visible anymore");
            }
        } else {
            if (isVisibleToUser) {
            	Log.d("SleepEducationFragment","Become visible again");
            }
        }
    }
}
