/*
 * Builds one scrolling settings screen out of seven SelectableListAdapter3 sections joined by a
 * sectioned ItemAdapter. Each section is tagged with a group id from 123 to 789. onCreateView
 * marks each section's current choice from globalData.preferences, onItemClick writes a click back
 * into those preferences and redraws, and onPause saves everything and reloads the theme colors.
 * The overflow menu opens ActivityPopup with request 987, and picking its only entry leads to a
 * confirmation dialog that resets the preferences to their defaults.
 */
package app.bridges;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.IdLabel;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.util.ArrayList;
import de.dravilix.all4hue.R;

/**
 * Settings screen built from several sections of selectable entries.
 **/

public class GeneralSettingsFragment extends BaseFragment implements SelectableListAdapter3.ItemClickListener
{
    private View rootView9 = null;
    /**
     * Each list backs the section of the same ordinal. The lists are cleared and refilled in
     * onCreateView, so they live as long as the fragment.
     */
    private ArrayList firstEntries = new ArrayList(), secondEntries = new ArrayList(), thirdEntries = new ArrayList(),
            fourthEntries = new ArrayList(), fifthEntries = new ArrayList(), sixthEntries = new ArrayList(),
            seventhEntries = new ArrayList();
    /**
     * Field names do not follow screen order. The sections are added first, third, fourth, second,
     * sixth, seventh and fifth, and that is the order they appear in.
     */
    private SelectableListAdapter3 firstSection = null, secondSection = null, thirdSection = null,
            fourthSection = null, fifthSection = null, sixthSection = null, seventhSection = null;
    private ItemAdapter sectionAdapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;


    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int groupId)
    {
        // groupId is the last id passed to each section's constructor. Cases that break reach the
        // shared redraw at the end, while cases that return skip it.
        switch (groupId)
        {
            case 123:
                // This section has one row, so only position 0 toggles the flag. The row's flagged
                // mark is set from the preference so the two stay equal.
                if (position == 0)
                {
                    globalData.preferences.showAllScenes2020 = !globalData.preferences.showAllScenes2020;
                    firstSection.getItem(0).flagged = globalData.preferences.showAllScenes2020;
                }

                break;

            case 234:
                // In the two-row sections row 1 means true and row 0 means false. For example, a
                // click on row 1 sets lightsFastOff to true, and selectItem moves the
                // single-choice mark to that row.
                globalData.preferences.lightsFastOff = (position == 1);
                secondSection.selectItem(position);
                break;

            case 345:
                globalData.preferences.doubleBack = (position == 1);
                thirdSection.selectItem(position);
                break;


            case 456:
                globalData.preferences.usSystem = (position == 1);
                fourthSection.selectItem(position);
                break;

            case 567:
                // Clicks on anything other than row 0 return early and leave the list as it is.
                if (position != 0)
                    return;

                globalData.preferences.ratingDontShow = !globalData.preferences.ratingDontShow;
                fifthSection.getItem(0).flagged = globalData.preferences.ratingDontShow;
                break;

            case 678:
                // The theme is stored as the row index, 0 to 2, matching the three theme rows.
                // This case redraws on its own and then shows an information dialog. It returns
                // afterwards, so the shared redraw does not run a second time.
                globalData.preferences.theme = position;
                sixthSection.selectItem(position);
                sectionAdapter.notifyDataSetChanged();
                recyclerView.invalidate();

                final MessageDialogFragment popup = MessageDialogFragment.createFromResources(getActivity(),
                        2132017778, 2132019867);
                popup.setNegativeButton(2132017771, null);
                popup.showDialog(getFragmentManager());
                return;

            case 789:
                // Row 0 only opens the privacy help page and returns without a redraw. Row 1 flips
                // analytics, passes the change on through updateAnalytics, and breaks so the list
                // is redrawn.
                if (position == 0)
                    globalData.openHelpPage("privacy-policy_android.htm");

                else if (position == 1)
                {
                    globalData.preferences.analytics = !globalData.preferences.analytics;
                    globalData.updateAnalytics();
                    seventhSection.getItem(1).flagged = globalData.preferences.analytics;
                    break;
                }
                return;

            default:
                return;
        }


        // One redraw serves every case that breaks. It rebinds all sections so their flags and
        // selections match the new preference values.
        sectionAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of the overflow popup started with request 987 is handled, and only when
        // it comes back with RESULT_OK.
        if (requestCode == 987 && resultCode == Activity.RESULT_OK)
        {

            final BaseBundle extras = data.getExtras();
            if (extras != null)
            {
                // EXTRA_SELECTED is the index of the chosen popup entry. It defaults to -1 when
                // absent, and that value is rejected by the next check.
                final int id = extras.getInt("EXTRA_SELECTED", -1);
                if (id > -1)
                {
                    // Only index 0 exists, because onOptionsItemSelected puts a single entry into
                    // the popup list.
                    switch (id)
                    {
                        case 0:
                            MessageDialogFragment popup0 = MessageDialogFragment.createFromResources(getActivity(),
                                    2132017773, 2132019837);
                            // The negative button runs ResetDialogListener, while the neutral
                            // button has no listener and only closes the dialog.
                            popup0.setNegativeButton(2132017799, new ResetDialogListener());
                            popup0.setNeutralButton(2132017763, null);
                            popup0.showDialog(getFragmentManager());
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_options, menu);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstance)
    {
        super.onCreateView(inflater, container, savedInstance);
        // The layout and the rv_rooms list id are the same ones the smartwatch screens use.
        rootView9 = inflater.inflate(2131624149, container, false);

        recyclerView = (MyRecyclerView) rootView9.findViewById(R.id.rv_rooms);

        // Cleared before filling, so a repeated onCreateView starts these lists and the adapter empty.
        sectionAdapter = new ItemAdapter();
        // Without these clears, a second onCreateView would append a second copy of every row to
        // the kept lists.
        firstEntries.clear();
        secondEntries.clear();
        thirdEntries.clear();
        fourthEntries.clear();
        fifthEntries.clear();
        sixthEntries.clear();
        seventhEntries.clear();
        firstEntries.add(new NamedItem(getString(2132019856), "", "", 0));

        firstSection = new SelectableListAdapter3(getActivity(), firstEntries, getString(2132019866),
                getString(2132019855), 123);
        firstSection.setSelectable(true);
        firstSection.setClickListener(this);
        sectionAdapter.addSection(firstSection);

        // init data and select current entries
        firstSection.getItem(0).flagged = globalData.preferences.showAllScenes2020;


        thirdEntries.add(new NamedItem(getString(2132019838), "", "", 0));
        thirdEntries.add(new NamedItem(getString(2132019839), "", "", 0));

        thirdSection = new SelectableListAdapter3(getActivity(), thirdEntries, getString(2132019846),
                getString(2132019845), 345);
        thirdSection.setSelectable(true);
        thirdSection.setUseAltIcons(true);
        thirdSection.setClickListener(this);
        sectionAdapter.addSection(thirdSection);

        // The boolean preference becomes a row index: true selects row 1 and false selects row 0,
        // matching how onItemClick writes it back.
        if (globalData.preferences.doubleBack)
            thirdSection.selectItem(1);
        else
            thirdSection.selectItem(0);


        fourthEntries.add(new NamedItem(getString(2132019868), "", "", 0));
        fourthEntries.add(new NamedItem(getString(2132019869), "", "", 0));

        fourthSection = new SelectableListAdapter3(getActivity(), fourthEntries, getString(2132019871),
                getString(2132019870), 456);
        fourthSection.setSelectable(true);
        fourthSection.setUseAltIcons(true);
        fourthSection.setClickListener(this);
        sectionAdapter.addSection(fourthSection);

        if (globalData.preferences.usSystem)
            fourthSection.selectItem(1);
        else
            fourthSection.selectItem(0);


        secondEntries.add(new NamedItem(getString(2132019830), "", "", 0));
        secondEntries.add(new NamedItem(getString(2132019831), "", "", 0));

        secondSection = new SelectableListAdapter3(getActivity(), secondEntries, getString(2132019833),
                getString(2132019832), 234);
        secondSection.setSelectable(true);
        secondSection.setUseAltIcons(true);
        secondSection.setClickListener(this);
        sectionAdapter.addSection(secondSection);

        if (globalData.preferences.lightsFastOff)
            secondSection.selectItem(1);
        else
            secondSection.selectItem(0);



        // These are the three theme rows. Their positions 0 to 2 are the values stored in
        // preferences.theme.
        sixthEntries.add(new NamedItem(getString(2132020019), "", "", 0));
        sixthEntries.add(new NamedItem(getString(2132020020), "", "", 0));
        sixthEntries.add(new NamedItem(getString(2132020018), "", "", 0));

        sixthSection = new SelectableListAdapter3(getActivity(), sixthEntries, getString(2132019835),
                getString(2132019834), 678, 2131624036);
        sixthSection.setSelectable(true);
        sixthSection.setClickListener(this);
        sixthSection.setUseAltIcons(true);
        // The stored theme value is used directly as the row to select, so it must stay within 0
        // to 2.
        sixthSection.selectItem(globalData.preferences.theme);
        sectionAdapter.addSection(sixthSection);



        // In this section row 0 is the privacy policy link and row 1 is the analytics switch; only
        // row 1 carries a flag.
        seventhEntries.add(new NamedItem(getString(2132019766), "", "", -1));
        seventhEntries.add(new NamedItem(getString(2132019767), "", "", 0));

        seventhSection = new SelectableListAdapter3(getActivity(), seventhEntries, getString(2132019769),
                getString(2132019768), 789, 2131624036);
        seventhSection.setSelectable(true);
        seventhSection.setClickListener(this);
        sectionAdapter.addSection(seventhSection);

        // init values according to global settings
        seventhSection.getItem(1).flagged = globalData.preferences.analytics;




        // This section is built last, so it appears at the bottom of the screen.
        fifthEntries.add(new NamedItem(getString(2132019850), "", "", 0));

        fifthSection = new SelectableListAdapter3(getActivity(), fifthEntries, getString(2132019849),
                getString(2132019848), 567);
        fifthSection.setSelectable(true);
        fifthSection.setClickListener(this);
        sectionAdapter.addSection(fifthSection);

        // init values according to global settings
        fifthSection.getItem(0).flagged = globalData.preferences.ratingDontShow;



        // finally set adapter
        recyclerView.addItemDecoration(
                new SpacingDecoration(getResources().getDimensionPixelOffset(2131165212)));
        recyclerView.setAdapter(sectionAdapter);

        setHasOptionsMenu(true);
        return rootView9;
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Every item id ends in returning true, so the menu event is always reported as handled
        // here.
        switch (item.getItemId())
        {
            case R.id.menu_overflow:
                ArrayList menuItems = new ArrayList();
                // This popup list has one entry, and its index 0 is the value onActivityResult
                // reacts to.
                menuItems.add(new IdLabel(context.getString(2132019836), 2131231029));

                final Intent intent0 = new Intent(context, ActivityPopup.class);
                intent0.putExtra("EXTRA_ENTRY_LIST", menuItems);
                intent0.putExtra("EXTRA_TITLE", getString(2132017412));

                startActivityForResult(intent0, 987);
                break;

            default:
                break;
        }

        return true;
    }


    @Override
    public void onPause()
    {
        // Clicks only change preferences in memory, so this save is what keeps them. The theme
        // colors are then reloaded so that a theme chosen here takes effect.
        globalData.saveAll();
        globalData.loadThemeColors(mainActivity);
        super.onPause();
    }


    @Override
    public int getTitleResId()
    {
        return 2132018595;
    }


    /**
     * Confirms the reset. It resets and saves the preferences, then shows this screen again
     * through mainActivity so every section is rebuilt from the default values.
     */
    private final class ResetDialogListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(final DialogInterface dialog, final int which)
        {
            globalData.preferences.resetDefaults();
            globalData.saveAll();

            mainActivity.showFragment(R.id.nav_general_settings);
        }
    }


}
