package app.tv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.leanback.app.RowsFragment;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityMainTv;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.fragmentstv.TvTitleView;

/**
 * Common bridge fragment
 */

public abstract class BridgeFragmentBase extends RowsFragment {

    // Context
    protected GlobalData app = null;
    protected Bridge bridge = null;
    protected boolean started = false;

    // Main TV activity
    private ActivityMainTv activity = null;

    /**
     * React on data changes
     */
    public IntentFilter resourceFilter = new IntentFilter("ACTION_UPDATE_RESOURCES");
    private BroadcastReceiver resourceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_UPDATE_RESOURCES".equals(intent.getAction())) {
                refresh();
            }
        }
    };

    /**
     * Shows the description for the bridge status
     */
    private void showStatus(int status) {
        switch (status) {
            case 1:
                applyDescription(app.getString(R.string.tv_header_description_loading));
                break;

            case 10000:
                applyDescription(app.getString(R.string.tv_header_description_loaded));
                break;

            case 10001:
                applyDescription(app.getString(R.string.tv_header_description_ready));
                break;
        }
    }

    /**
     * Refresh after load of data
     */
    private void refresh() {
        // Get status of the current bridge
        int status = bridge.getSettings().getStatus();

        // Handle state
        if ((status == 0) || !hasBridges()) {
            showEmpty();
        } else {
            showStatus(status);
        }

        // Enable derived class
        onContentReady();
    }

    /**
     * Sets empty card
     */
    protected abstract void showEmpty();

    /**
     * Callback for data refreshed
     */
    protected abstract void onContentReady();

    /**
     * @return true, if the bridge status is shown
     */
    protected abstract boolean hasBridges();

    /**
     * Sets the common header elements
     */
    protected abstract void setupHeader();

    /**
     * Update description text
     *
     * @param text description
     */
    protected void applyDescription(String text) {
        // Set description on TV title bar
        TvTitleView tv = (TvTitleView) activity.getMainFragment().getTitleView();
        if (tv != null) {
            tv.setDescription(text);
        }
    }

    /**
     * Update background
     *
     * @param resId drawable resource
     */
    protected void applyBackground(int resId) {
        activity.getMainFragment().setBadgeDrawable(app.getDrawable(resId));
    }

    /**
     * Update title
     */
    protected void applyTitle(String text) {
        activity.getMainFragment().setTitle(text);
    }

    // *** Activity Events

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Get component link
        this.activity = (ActivityMainTv) activity;
        this.app = (GlobalData) activity.getApplicationContext();
        this.bridge = app.getSelectedBridge();

        getArguments();

        // Set content
        setupHeader();

        // Show initial state
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(resourceReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(resourceReceiver, resourceFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(resourceReceiver, resourceFilter);
        }
    }

}
