/*
 * Builds the help screen as four stacked list sections: app info, helpful links, other platform
 * versions and privacy. Each section carries a group id that onItemClick switches on, and the row
 * position within the section then picks the action. Most actions log an event through
 * globalData.logContent and then open an activity, a help page or an external link. External
 * launches are wrapped so that a missing handler is ignored without any message. The first
 * app-info row also counts taps, and onResume resets that counter.
 */
package app.bridges;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityHistory;
import de.dravilix.all4hue.activities.ActivityIntroduction;
import de.dravilix.all4hue.activities.ActivityProtocol;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.util.ArrayList;

public class HelpFragment extends BaseFragment implements SelectableListAdapter3.ItemClickListener {

    // Listen
    private SelectableListAdapter3 helpList = null, aboutList = null, linksList = null, versionList = null, settingsList = null, privacyList = null;

    // GUI
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;
    private View rootView14 = null;
    /**
     * Counts taps on the first app-info row since the last onResume.
     */
    private int clickCount = 0;

    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
        // Every branch that launches its own intent leaves this null; only the versions section
        // reads it after its inner switch.
        Intent intent = null;
        // The item order in onCreateView defines the positions matched below, so reordering rows
        // there means reordering these cases.
        switch (groupId) {
            // ===== PRIVACY =====
            case 6789:                             //   Privacy policy

                // The privacy section has a single row, so the position is not checked and nothing
                // is logged.
                globalData.openHelpPage("privacy-policy_android.htm");
                break;

            // ===== MISC ===================================================
            case 5678:                             // Misc

                switch (position) {
                    //                             // License extension on the 21st click
                    case 0: {
                        // For example, taps one to twenty raise clickCount from 0 to 20. The 21st
                        // tap, and every later tap while the count stays at 20, shows the toast
                        // and calls setTrial(true) again until onResume resets the count.
                        if (clickCount < 20) {
                            clickCount++;
                        } else {
                            Toast toast = Toast.makeText(getActivity().getApplicationContext(), "License extended", Toast.LENGTH_LONG);
                            toast.show();
                            globalData.licenseManager.setTrial(true);
                        }
                        break;
                    }

                    //                             // History
                    case 1:
                        // Rows 1 and 2 of the app-info section start activities directly, with no
                        // logging and no exception guard.
                        intent = new Intent(getActivity(), ActivityHistory.class);
                        startActivity(intent);
                        break;

                    //                             //   Protocol
                    case 2:
                        intent = new Intent(getActivity(), ActivityProtocol.class);
                        startActivity(intent);
                        break;

                }
                break;

            // ===== ACTIONS ===============================================
            case 3456:                              // Helpful Links

                // Positions follow the ten helpList rows added in onCreateView, from the tutorial
                // at 0 to beta testing at 9.
                switch (position) {
                    //                             //   Tutorial
                    case 0:
                        globalData.logContent("action", "help_tutorial");
                        intent = new Intent(getActivity(), ActivityIntroduction.class);
                        startActivity(intent);
                        break;

                    //                             //   Documentation
                    case 1:
                        globalData.logContent("action", "help_help");
                        globalData.openHelpIndex();
                        break;

                    //                             //   Instagram
                    case 2:
                        globalData.logContent("action", "help_instagram");
                        openUrl("http://www.instagram.com/exampleapp");
                        break;

                    //                             //   FAQ
                    case 3:
                        globalData.logContent("action", "help_faq");

                        globalData.openFaq();

                        break;

                    //                             //   Community
                    case 4:
                        globalData.logContent("action", "help_community");
                        openUrl("http://community.app.example");
                        break;

                    //                             //   Tutorial-Playlist
                    case 5:
                        globalData.logContent("action", "help_youtube");
                        intent = new Intent(Intent.ACTION_VIEW);
                        // The intent is tied to the video app's package, so resolveActivity
                        // returns null when that app is missing; the tap then does nothing and no
                        // browser is tried instead.
                        intent.setPackage("com.google.android.youtube");
                        intent.setData(Uri.parse("https://www.youtube.com/playlist?list=PLAYLIST_ID"));

                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            try {
                                startActivity(intent);
                            } catch (Exception ex) {
                            }
                        }

                        break;

                    //                             //   Rate app
                    case 6:
                        globalData.logContent("action", "help_rating");
                        // The market URI is built from this app's own package name, so it always
                        // opens the store page of the installed app.
                        Uri marketUri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());
                        Intent storeIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(storeIntent);
                            // ratingDone is saved only after startActivity returns without
                            // throwing, so a failed launch leaves it unset.
                            globalData.preferences.ratingDone = true;
                            globalData.saveAll();
                        } catch (Exception exception) {
                        }

                        break;

                    //                             //   Facebook
                    case 7:
                        globalData.logContent("action", "help_facebook");
                        openUrl("http://www.facebook.com/exampleapp");
                        break;

                    //                             //   Contact by mail
                    case 8:
                        // Contact by mail first asks for confirmation; the mail intent is built in
                        // MailClickListener only when the user taps yes.
                        MessageDialogFragment dlgCD = MessageDialogFragment.createFromResources(getActivity(), R.string.help_contact, R.string.errortext);
                        dlgCD.setNegativeButton(R.string.yes, new MailClickListener());
                        dlgCD.setNeutralButton(R.string.abort, null);
                        dlgCD.showDialog(getFragmentManager());
                        break;

                    //                             //   Beta testing
                    case 9:
                        globalData.logContent("action", "help_beta");
                        try {
                            // Wrapped in try so that a missing store or browser leaves the screen
                            // unchanged.
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/apps/testing/com.example.app"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception exception) {
                        }
                        break;

                }
                break;

            // ===== ACTIONS ===============================================
            case 4567:                              // Versions

                // Positions 0, 1 and 3 open their links through openUrl and leave intent null.
                // Only position 2 fills intent, and it is started after this switch.
                switch (position) {
                    //                             //   App Store - iOS
                    case 0:
                        globalData.logContent("action", "help_version_ios");
                        openUrl("https://apple.co/APP_LINK_ID");
                        break;

                    //                             //   App Store - macOS
                    case 1:
                        globalData.logContent("action", "help_version_macos");
                        openUrl("https://apple.co/APP_LINK_ID");
                        break;

                    //                             //   Play Store - Android
                    case 2:
                        globalData.logContent("action", "help_version_android");
                        // Same market URI as the rating row, but it is launched below rather than
                        // here.
                        Uri runUri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());
                        intent = new Intent(Intent.ACTION_VIEW, runUri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        break;

                    //                             //   App Store - Windows
                    case 3:
                        globalData.logContent("action", "help_version_win10");
                        openUrl("https://www.microsoft.com/store/apps/STORE_APP_ID");
                        break;
                }
                // --- Open Play Store
                if (intent != null) {
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.help_title2022;
    }

    // --- Open Browser
    private void openUrl(String link) {
        // Uses FLAG_ACTIVITY_NEW_TASK with a catch-all handler: if no app handles the link, the
        // user sees nothing.
        try {
            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);
        } catch (Exception exception) {
        }
    }

    /**
     * Runs when the contact dialog is confirmed. It logs the event and builds a mailto URI with
     * Uri.encode applied to the address, subject and body, so spaces and reserved characters
     * survive in the query string.
     */
    private final class MailClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            globalData.logContent("action", "help_mail");
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:" + Uri.encode("mail@app.example") + "?subject=" + Uri.encode("ExampleApp (Android)") + "&body=" + Uri.encode(getString(R.string.help_mail_body)) + ""));

            // Create intent to show chooser
            Intent chooser = Intent.createChooser(emailIntent, getString(R.string.help_title));

            // Shows a picker of the apps that handle the mailto URI, titled with the help_title
            // string.
            startActivity(chooser);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the shared list layout into rootView14; BaseFragment.rootView is never assigned
        // by this fragment.
        rootView14 = inflater.inflate(R.layout.app_fragment_list, container, false);
        recyclerView = (MyRecyclerView) rootView14.findViewById(R.id.recycler_view);
        adapter = new ItemAdapter();

        // --- List for app info
        String versionName = "";
        // The formatted version line becomes the app-info header and gets both the version name
        // and the version code. If the package lookup throws, versionName stays empty and the
        // header is blank.
        try {
            PackageInfo packageInfo = mainActivity.getPackageManager()
                    .getPackageInfo(mainActivity.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            versionName = String.format(getString(R.string.help_app_version), versionName, versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // Don't display
        }
        ArrayList items = new ArrayList<NamedItem>();
        // The first row's text uses globalData.versionName, a separate value from the header built
        // above.
        String mainString = String.format(getString(R.string.help_app), globalData.versionName);
        items.add(new NamedItem(mainString, "", "", -1));
        mainString = getString(R.string.help_website);
        items.add(new NamedItem(mainString, "", "", -1));
        mainString = getString(R.string.help_feedback);
        items.add(new NamedItem(mainString, "", "", -1));
        // Group 5678 ties this section to the Misc case. It is built without a row layout argument
        // and made selectable, like the privacy section below.
        aboutList = new SelectableListAdapter3(globalData, items, versionName, getString(R.string.helpfulinfo_hint), 5678);
        aboutList.setClickListener(this);
        aboutList.setSelectable(true);
        adapter.addSection(aboutList);

        // --- List for Helpful Links
        items = new ArrayList<NamedItem>();
        String titleString = getString(R.string.help_tutorial);
        String infoString = getString(R.string.help_tutorial_info);
        items.add(new NamedItem(titleString, infoString, "", R.drawable.app_row_icon_tutorial));
        titleString = getString(R.string.help_doc);
        infoString = getString(R.string.help_doc_info);
        items.add(new NamedItem(titleString, infoString, "", R.drawable.app_row_icon_help));
        titleString = getString(R.string.help_instagram);
        infoString = getString(R.string.help_instagram_info);
        items.add(new NamedItem(titleString, infoString, "", R.drawable.app_row_icon_instagram));
        titleString = getString(R.string.help_faq);
        infoString = getString(R.string.help_faq_info);
        items.add(new NamedItem(titleString, infoString, "", R.drawable.app_row_icon_faq));
        titleString = getString(R.string.help_community);
        infoString = getString(R.string.help_community_info);
        items.add(new NamedItem(titleString, infoString, "", R.drawable.app_row_icon_community));
        titleString = getString(R.string.help_youtube);
        infoString = getString(R.string.help_youtube_info);
        items.add(new NamedItem(titleString, infoString, "", R.drawable.app_row_icon_youtube));
        titleString = getString(R.string.help_android_rating);
        infoString = getString(R.string.help_android_rating_info);
        items.add(new NamedItem(titleString, infoString, "", R.drawable.app_row_icon_rating));
        titleString = getString(R.string.help_facebook);
        infoString = getString(R.string.help_facebook_info);
        items.add(new NamedItem(titleString, infoString, "", R.drawable.app_row_icon_facebook));
        titleString = getString(R.string.help_mail);
        infoString = getString(R.string.help_mail_info);
        items.add(new NamedItem(titleString, infoString, "", R.drawable.app_row_icon_mail));
        titleString = getString(R.string.help_beta);
        infoString = getString(R.string.help_beta_info);
        items.add(new NamedItem(titleString, infoString, "", R.drawable.app_row_icon_beta));
        // Group 3456; the ten rows above must stay in the same order as cases 0 to 9 in
        // onItemClick.
        helpList = new SelectableListAdapter3(globalData, items, getString(R.string.helpfulinfo_title), getString(R.string.helpfulinfo_body), 3456, R.layout.app_row_selectable_list);
        helpList.setClickListener(this);
        adapter.addSection(helpList);

        // --- List for Versions
        items = new ArrayList<NamedItem>();
        titleString = getString(R.string.version_ios);
        infoString = getString(R.string.version_ios_info);
        items.add(new NamedItem(titleString, infoString, "", R.drawable.app_row_icon_phone));
        titleString = getString(R.string.version_macos);
        infoString = getString(R.string.version_macos_info);
        items.add(new NamedItem(titleString, infoString, "", R.drawable.app_row_icon_phone));
        titleString = getString(R.string.version_android);
        infoString = getString(R.string.version_android_info);
        items.add(new NamedItem(titleString, infoString, "", R.drawable.app_row_icon_pc));
        titleString = getString(R.string.version_windows);
        infoString = getString(R.string.version_windows_info);
        items.add(new NamedItem(titleString, infoString, "", R.drawable.app_row_icon_remote));
        // Group 4567; the row order iOS, macOS, Android, Windows matches cases 0 to 3.
        versionList = new SelectableListAdapter3(globalData, items, getString(R.string.version_hint), getString(R.string.version_info), 4567, R.layout.app_row_selectable_list);
        versionList.setClickListener(this);
        adapter.addSection(versionList);

        // --- List for Privacy
        items = new ArrayList<NamedItem>();
        titleString = getString(R.string.privacy_statement);
        items.add(new NamedItem(titleString, "", "", -1));
        privacyList = new SelectableListAdapter3(globalData, items, getString(R.string.privacy_hint), getString(R.string.privacy_info), 6789);
        privacyList.setClickListener(this);
        privacyList.setSelectable(true);
        adapter.addSection(privacyList);

        // The decoration is added on each onCreateView to a newly inflated RecyclerView, so the
        // spacing is never applied twice to the same view.
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.margin_small)));
        recyclerView.setAdapter(adapter);

        return rootView14;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only delegates, which keeps BaseFragment's push-link result handling active on this
        // screen.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onResume() {
        // Because the counter is reset on every resume, all 21 taps must happen within one visit;
        // leaving the screen and returning starts the count again.
        super.onResume();

        // --- Reset click count on license extension
        clickCount = 0;
    }
}     // HelpFragment
