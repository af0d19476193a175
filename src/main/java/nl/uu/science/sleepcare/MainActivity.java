/*
 * Main screen of the app. It shows a drawer menu of tools, a dashboard list of today's scheduled
 * items loaded through a CursorLoader, and buttons that open the schedule and dialogue screens.
 * The layout sits inside a FrameLayout so that a coach-mark overlay can be stacked over it as a
 * second child. Each resume restarts the dashboard query and re-checks the stored external_id:
 * without one the drawer is locked and the overlay is shown, and with one both are undone. Drawer
 * clicks go by list position to startTool in the superclass.
 */
package nl.uu.science.sleepcare;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import nl.uu.science.coaching.Coaching;
import nl.uu.science.coaching.TimeHelper;
import nl.uu.science.sleepcare.dialogue.DialogueActivity;
import nl.uu.science.sleepcare.schedule.ScheduleActivity;
import nl.uu.science.sleepcare.storage.SleepcareRegistrationActivity;

public class MainActivity extends SleepcareActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String SCHEME = "content://";
    /**
     * Loader id for the dashboard query. onResume uses the same id to look the loader up,
     * initialise it and restart it.
     */
    private int DASHBOARD_CURSOR_LOADER = 0;
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    private String[] mDrawerHeaders;
    private String[] mDrawerHeaderDrawables;
    private String[] mDrawerItems;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private LayoutInflater mLayoutInflater;
    private FrameLayout mFrameLayout;
    private DrawerAdapter mAdapter;
    private DashboardAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLayoutInflater = LayoutInflater.from(this);
        // The frame is the content root so that setCoachMarks can add overlays above the main
        // layout, which stays at child index 0. The removeViews(1, ...) call in setCoachMarks
        // depends on that order.
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
        mFrameLayout.addView(mLayoutInflater.inflate(R.layout.main_activity, null));

        // Must follow the inflation above, because it looks up drawer_layout and left_drawer
        // inside the inflated main layout.
        configureActionBar();

        ListView dashboardList = (ListView) findViewById(R.id.dashboard_list);
        // Starts with no cursor. Rows appear once the loader started in onResume delivers one to
        // onLoadFinished.
        adapter = new DashboardAdapter(this, null);
        dashboardList.setAdapter(adapter);
        // The image and the dialogue button below both open the dialogue screen.
        ImageView imageView = (ImageView) findViewById(R.id.imageView1);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDialogue();
            }
        });

        Button scheduleButton = (Button) findViewById(R.id.main_button_schedule);
        scheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSchedule();
            }
        });
        Button dialogueButton = (Button) findViewById(R.id.main_button_dialogue);
        dialogueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDialogue();
            }
        });
    }

    protected void configureActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mTitle = getTitle();
        mDrawerTitle = getResources().getString(R.string.drawer_title);
        mDrawerHeaders = getResources().getStringArray(R.array.drawer_headers);
        mDrawerHeaderDrawables = getResources().getStringArray(R.array.drawer_header_drawables);
        mDrawerItems = getResources().getStringArray(R.array.drawer_items);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mAdapter = new DrawerAdapter(this);
        // itemNo walks mDrawerItems across all sections. For n headers that array needs at least
        // 2n+2 entries, and mDrawerHeaderDrawables needs at least n, or the indexing throws
        // ArrayIndexOutOfBoundsException.
        int itemNo = 0;
        for (int i = 0; i < mDrawerHeaders.length; i++) {
            mAdapter.addSectionHeaderItem(mDrawerHeaders[i], mDrawerHeaderDrawables[i]);
            int noItemsBelowHeading;
            // The last section holds four items and every other section holds two. With five
            // headers the positions become: header 0, items 1-2, header 3, items 4-5, header 6,
            // items 7-8, header 9, items 10-11, header 12, items 13-16. These are the positions
            // startTool acts on.
            if (i == mDrawerHeaders.length - 1) {
                noItemsBelowHeading = 4;
            } else {
                noItemsBelowHeading = 2;
            }
            for (int j = 0; j < noItemsBelowHeading; j++) {
                mAdapter.addItem(mDrawerItems[itemNo]);
                itemNo++;
            }
        }
        mDrawerList.setAdapter(mAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
        mDrawerLayout, /* DrawerLayout object */
        R.string.drawer_open, /* "open drawer" description for accessibility */
        R.string.drawer_close /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Restores the activity title saved in configureActionBar; onDrawerOpened shows
                // the drawer title instead.
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // view type 0 is a regular item, section headers are not clickable
            if (mAdapter.getItemViewType(position) == 0) {
                // The position is passed on unchanged, so the order of the drawer items must match
                // the case numbers in startTool.
                mDrawerList.setItemChecked(position, true);
                mDrawerLayout.closeDrawer(mDrawerList);
                startTool(position);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // If the nav drawer is open, hide action items related to the content view
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        // Hidden while the drawer is open. The drawer callbacks invalidate the menu, so this runs
        // again on every open and close.
        menu.findItem(R.id.action_activate).setVisible(!drawerOpen);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateLoader reads the day number only when a loader is created. An existing loader is
        // therefore restarted, which rebuilds the query with the current day number on every
        // resume.
        Loader<Cursor> loader = getSupportLoaderManager().getLoader(DASHBOARD_CURSOR_LOADER);
        if (loader == null || loader.isReset()) {
            getSupportLoaderManager().initLoader(DASHBOARD_CURSOR_LOADER, null, this);
        } else {
            getSupportLoaderManager().restartLoader(DASHBOARD_CURSOR_LOADER, null, this);
        }
        // Runs on every return to this screen, including the return from registration, so the
        // drawer lock and the overlay follow the current registration state.
        setCoachMarks();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        int dayNumberForToday = TimeHelper.getDayNumberForNow();
        // Selects the rows whose day_number equals today's, sorted by date and then by time. The
        // day number is an int, so concatenation gives a plain numeric literal; with day number 12
        // the selection is "day_number = 12".
        return new CursorLoader(this, Coaching.Schedule.PerDay.CONTENT_URI, null, "day_number = " + dayNumberForToday, null, "date ASC, time ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Hands the finished query to the list. onLoaderReset clears it, so the adapter keeps no
        // cursor after the loader is reset.
        adapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.changeCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle your other action bar items...
        switch (item.getItemId()) {
            case R.id.action_activate:
                // Registration needs a network connection. Once connected, an empty stored
                // external_id means the app is not registered yet; otherwise the toast shows the
                // existing number.
                if (isConnected()) {
                    String externalId = PreferenceManager.getDefaultSharedPreferences(this).getString("external_id", "");
                    if (externalId.equals("")) {
                        startRegistration();
                    } else {
                        Toast.makeText(this, "Uw app is al actief, met nummer " + externalId, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "Uw telefoon moet verbonden zijn met internet", Toast.LENGTH_LONG).show();
                }
                break;
        }
        // Also reached for the activate item after its break, so the superclass sees every item
        // the drawer toggle did not consume.
        return super.onOptionsItemSelected(item);
    }

    private void startRegistration() {
        Intent i = new Intent(this, SleepcareRegistrationActivity.class);
        // Results of the activities started here come back to onActivityResult in
        // SleepcareActivity, which then re-evaluates the coaching constraints.
        startActivityForResult(i, Constants.REQUEST_CODE_REGISTRATION);
    }

    private void startSchedule() {
        Intent i = new Intent(this, ScheduleActivity.class);
        startActivityForResult(i, Constants.REQUEST_CODE_SCHEDULE);
    }

    private void startDialogue() {
        Intent i = new Intent(this, DialogueActivity.class);
        startActivityForResult(i, Constants.REQUEST_CODE_DIALOGUE);
    }

    private void setCoachMarks() {
        // The default "0" makes a missing id count as unregistered. The stored value must parse as
        // an int, because parseInt throws NumberFormatException on anything else.
        int external_id = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(SleepcareCoach.getAppContext()).getString("external_id", "0"));
        if (external_id == 0) {
            // Until registration the drawer cannot be opened and the home button is disabled.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            getSupportActionBar().setHomeButtonEnabled(false);
            // The overlay is added only while none is shown, so repeated resumes don't stack it.
            if (mFrameLayout.getChildCount() > 1) {
                return;
            }
            // Only a tap on the overlay itself removes it. The drawer stays locked, and the next
            // resume adds the overlay again while the id is still 0.
            View coachMarkView = mLayoutInflater.inflate(R.layout.main_coach_mark, null);
            mFrameLayout.addView(coachMarkView);
            coachMarkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFrameLayout.removeView(v);
                }
            });
        } else {
            // Undoes the unregistered state: the drawer is unlocked, the home button is enabled
            // and any overlays above child 0 are removed. With no overlay present the count passed
            // is 0 and nothing is removed.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setHomeButtonEnabled(true);
            // Registered since the coach mark was shown: only the main layout stays.
            mFrameLayout.removeViews(1, mFrameLayout.getChildCount() - 1);
        }
    }
}
