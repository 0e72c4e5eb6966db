/*
 * Lets the user pick installed apps from a list and returns the chosen package names to the
 * caller. onCreate takes any earlier choice from the launching intent and wires a
 * SelectableListAdapter into an ItemAdapter section on the recycler view. It then calls loadApps,
 * which shows a progress dialog and runs LoadAppsTask off the UI thread. The task's callback
 * returns to the UI thread to fill appItems, mark the passed selections and dismiss the dialog.
 * Taps toggle an item's selected flag up to a license limit, and saving rebuilds selectedPackages
 * from those flags and finishes with RESULT_OK.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter;
import app.hue.ui.AppInfo;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.data.LicenseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivitySelectApps extends AppCompatActivity implements SelectableListAdapter.OnItemActionListener {
    /**
     * Background loader that builds one AppInfo per installed application, sorts them and hands
     * the list to the first callback given to execute; it does not touch any views itself.
     */
    public class LoadAppsTask extends AsyncTask<AppsLoadedCallback, Void, Void> {
        @Override
        protected Void doInBackground(final AppsLoadedCallback... callbacks) {
            // get designated callback
            AppsLoadedCallback callback = callbacks[0];
            // read apps and pass them
            List<AppInfo> listApps = new ArrayList<>();
            PackageManager packageManager = getPackageManager();
            List<ApplicationInfo> installedPackages =
                    packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            // With no packages the sort is skipped, but the callback still receives the empty
            // list, so the progress dialog is dismissed either way.
            if (installedPackages.size() > 0) {
                final float dip = getResources().getDisplayMetrics().density;
                // Icons are 32 dp converted to pixels through the display density, e.g. density
                // 2.0 gives 64 px and 1.5 gives 48 px.
                final int iconSize = (int) (32.0f * dip);
                for (int i = 0; i < installedPackages.size(); i++) {
                    ApplicationInfo pk = installedPackages.get(i);
                    AppInfo appItem = new AppInfo(getApplicationContext(), pk, iconSize);
                    listApps.add(appItem);
                }
                // Uses AppInfo's natural ordering, which fixes both the display order and the
                // order of the saved package names.
                Collections.sort(listApps);
            }
            callback.onAppsLoaded(listApps);
            return null;
        }
    }

    private final class SaveOnClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            saveSelectionAndFinish();
        }
    }

    private final class FinishOnClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    public interface AppsLoadedCallback {
        void onAppsLoaded(List<AppInfo> apps);
    }

    /**
     * Master list behind the adapter; it stays empty until loading completes, so counting or
     * saving before then sees no apps.
     */
    private List<AppInfo> appItems = new ArrayList<>();

    private SelectableListAdapter appsAdapter = null;
    private ItemAdapter recyclerAdapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;
    private GlobalData globalData = null;

    /**
     * Set by any accepted toggle; onBackPressed uses it to decide whether to ask about saving.
     */
    private boolean changed = false;

    /**
     * Holds the caller's package names, replaced in onCreate when the intent carries
     * EXTRA_APPS_LIST, and rebuilt from the selected flags on save.
     */
    private ArrayList<String> selectedPackages = new ArrayList<String>();
    private MessageDialogFragment progressDialog = null;


    /**
     * Uses appsAdapter, recyclerView and selectedPackages in its callback, so it must run after
     * onCreate has set them up, as it does at the end of onCreate.
     */
    private void loadApps() {
        progressDialog = MessageDialogFragment.createWithResourceText(this, R.string.loading_title, R.string.loading_message);
        progressDialog.showDialog(getFragmentManager());
        new LoadAppsTask().execute(new AppsLoadedCallback() {
            @Override
            public void onAppsLoaded(final List<AppInfo> apps) {
                // called from the background task, so update UI elements on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appItems.addAll(apps);

                        // Each passed name marks at most the first app with that package. Names of
                        // apps that are no longer installed match nothing, and because saving
                        // rebuilds the list from the flags they are dropped: passing [a, x] with
                        // only a installed marks a, and saving returns [a].
                        if (selectedPackages.size() > 0) {
                            for (int i = 0; i < selectedPackages.size(); i++) {
                                String selectedPackageName = selectedPackages.get(i);
                                for (AppInfo app : appItems) {
                                    if (selectedPackageName.equals(app.getPackageName())) {
                                        app.selected = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // The adapter gets the filled list, and the notification goes to the
                        // wrapping ItemAdapter that the recycler view actually uses.
                        appsAdapter.setItems(appItems);
                        recyclerAdapter.notifyDataSetChanged();
                        recyclerView.invalidate();
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * The result reuses the launching intent, so its other extras go back as well, and RESULT_OK
     * replaces the canceled default set in onCreate.
     */
    private void saveSelectionAndFinish() {
        selectedPackages.clear();
        for (int i = 0; i < appItems.size(); i++) {
            AppInfo item = appItems.get(i);
            if (item.selected) {
                selectedPackages.add(item.getPackageName());
            }
        }

        Intent data = getIntent();
        data.putExtra("EXTRA_APPS_LIST", selectedPackages);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Scans the whole list on each call and counts items whose selected flag is set.
     */
    private int countSelected(boolean includeForeground) {
        int counter = 0;
        for (int i = 0; i < appItems.size(); i++) {
            AppInfo item = appItems.get(i);
            if (item.selected) {
                counter++;
            }
        }

        return counter;
    }

    @Override
    public void onItemAction(AppInfo item, int position, int action) {
        // Selecting is blocked once the count reaches the getLiteAccess limit, but deselecting
        // always goes through. With a limit of 3 and 3 apps selected, tapping an unselected app
        // shows the license dialog and changes nothing, while tapping a selected one clears it and
        // leaves 2.
        if ((countSelected(false) >= globalData.licenseManager.getLiteAccess()) && !item.selected) {
            LicenseManager.showDialog(this, getFragmentManager(), 3, 0);
            return;
        }

        changed = true;
        item.selected = !item.selected;
        recyclerAdapter.notifyDataSetChanged();
        recyclerView.invalidate();

        countSelected(true);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 100 is the one onBackPressed requests. The negative button saves and finishes, and
        // the neutral button finishes with the canceled default result.
        if (id == 100) {
            MessageDialogFragment fragment = MessageDialogFragment.createFromResources(
                    this, R.string.save_changes_title,
                    R.string.save_changes_message);
            fragment.setNegativeButton(R.string.do_save, new SaveOnClickListener());
            fragment.setNeutralButton(R.string.do_exit, new FinishOnClickListener());
            fragment.showDialog(getFragmentManager());
        }

        return super.onCreateDialog(id);
    }

    @Override
    public void onBackPressed() {
        // Without changes, back finishes at once and returns the RESULT_CANCELED default.
        if (changed) {
            showDialog(100);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_apps);

        globalData = (GlobalData) getApplicationContext();

        // set default result
        Intent data = getIntent();
        // Leaving through back or up without saving therefore reports cancellation to the caller.
        setResult(RESULT_CANCELED, data);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.recycler_view);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Replaces the default empty list only when the extra is present; that passed list is
            // then cleared and refilled by saveSelectionAndFinish.
            ArrayList<String> passedPackages = (ArrayList<String>) extras.getSerializable("EXTRA_APPS_LIST") ;
            if (passedPackages != null) {
                selectedPackages = passedPackages;
            }
        }
        // The adapter starts on the still empty appItems, and loadApps later supplies the filled
        // list through setItems.
        appsAdapter = new SelectableListAdapter(getApplicationContext(), appItems,"","");
        appsAdapter.setListener(this);

        recyclerAdapter.addSection(appsAdapter);

        int spacing = getResources().getDimensionPixelOffset(R.dimen.listItemSpacing);
        recyclerView.addItemDecoration(new SpacingDecoration(spacing));
        recyclerView.setAdapter(recyclerAdapter);

        // init default options
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // start loading of apps
        loadApps();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.generic_save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The up arrow goes through the same unsaved-changes check as the back key.
            case android.R.id.home: {
                onBackPressed();
                break;
            }

            case R.id.action_save: {
                saveSelectionAndFinish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
