package app.bridges;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.hue.ui.Group;
import app.hue.ui.IdLabel;
import d2.LightInfo;
import app.hue.ui.NamedItem;
import model.Scene;
import app.ui.colors.ActionItem;
import app.ui.colors.BridgeCardData;
import app.ui.colors.ColorListAdapter;
import app.ui.colors.GroupItem;
import app.ui.colors.LightItem;
import app.ui.colors.SceneItem;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityHelp;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.activities.ActivityPopupLight;
import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.components.MyActionBrightness;
import de.dravilix.all4hue.components.MyActionColor;
import de.dravilix.all4hue.components.MyActionColorloop;
import de.dravilix.all4hue.components.MyActionCt;
import de.dravilix.all4hue.components.MyActionFlash;
import de.dravilix.all4hue.components.MyActionOnOff;
import de.dravilix.all4hue.components.MyActionScene;
import de.dravilix.all4hue.components.MyActionScenelist;
import de.dravilix.all4hue.components.MyActionToggle;
import de.dravilix.all4hue.data.Bridge;

import java.util.ArrayList;

/**
* Host fragment for dashboard content.
* Shows the lights, scenes and actions of every room of the current bridge.
*/
public class DashboardFragment extends BaseFragment implements BottomNavigationView.OnNavigationItemSelectedListener, ActionRowAdapter.ButtonListener, ColorListAdapter.ColorClickListener
{
  private BottomNavigationView bottomNav = null;
  private View rootView3 = null;
  private ItemAdapter adapter = null;
  /**
   * The action string must match the one passed to device.connect and the one checked in
   * onReceive.
   */
  public IntentFilter updateFilter = new IntentFilter("ACTION_UPDATE_RESOURCES");


  /*********************************/
  /*** add all lights and groups ***/
  /*********************************/
  private void populateItems()
  {
    // Without a bridge the list is left untouched, not cleared.
    if (device == null)
    {
      return;
    }

    // get lights, groups and scenes
    ArrayList<LightInfo> listLights = device.getLights();
    ArrayList<Group> listGroups = device.getSelectableGroups();
    ArrayList<Scene> listScenes = device.getScenes();

    //clear current list
    adapter.removeAllSections();

    // add header
    if (globalData.preferences.headerOutlook)
    {
      ActionRowAdapter action = new ActionRowAdapter(context, this.getString(R.string.dashboard_help), this.getString(R.string.about_layout), this.getString(R.string.dashboard_hide_all), 0);
      action.setActionListener(this);
      adapter.addSection(action);
    }

    // check if available
    if((listGroups != null) && (listGroups.size() > 0))
    {
      // add all rooms to the list
      for (int i = 0; i < listGroups.size(); i++)
      {
        // add room item only if it contains lights
        Group currentGroup = listGroups.get(i);
        // Rooms with null or empty lightIds are skipped entirely, so their scenes and actions are
        // never shown either.
        if(currentGroup.lightIds != null && currentGroup.lightIds.size() > 0)
        {
          // add all available items for this room
          ArrayList<BridgeCardData> elements = new ArrayList<>();

          // add the room header
          elements.add(new GroupItem(context, currentGroup));

          // Find the lights and add them
          for (int j = 0; j < currentGroup.lightIds.size(); j++)
          {
            // Each light id is matched against all lights and the first match wins. Ids with no
            // matching light are dropped silently.
            String thisId = (String) currentGroup.lightIds.get(j);
            LightInfo maybeT = null;
            for (int k = 0; k < listLights.size(); k++)
            {
              LightInfo thisLight = listLights.get(k);
              if (thisLight.lightId.equals(thisId))
              {
                maybeT = thisLight;
                break;
              }
            }
            // add lights of the room
            if (maybeT != null)
            {
              elements.add(new LightItem(maybeT));
            }
          }

          // Find the scenes and add them
          for (int j = 0; j < listScenes.size(); j++)
          {
            Scene thisScene = listScenes.get(j);
            // Type 2 scenes belong to the room whose id equals their description, ignoring case.
            // The description is expected to be non-null for these scenes.
            if (thisScene.type == 2 && thisScene.description.equalsIgnoreCase(currentGroup.id))
            {
              elements.add(new SceneItem(thisScene));

              // add group selection (if set)
              if(thisScene.hasGroupLights())
              {
                // The same scene is added a second time, flagged true, when it has group lights.
                elements.add(new SceneItem(thisScene, true));
              }
            }
          }

          //now look for all possible brightness, color and scene actions to add
          for(int j = 0; j < globalData.actions.size(); j++)
          {
            MyAction action = (MyAction) globalData.actions.get(j);

            // These action types hold their target group id in state.
            if(action instanceof MyActionBrightness ||
               action instanceof MyActionColor ||
               action instanceof MyActionColorloop ||
               action instanceof MyActionCt ||
               action instanceof MyActionFlash ||
               action instanceof MyActionOnOff ||
               action instanceof MyActionScenelist ||
               action instanceof MyActionToggle)
            {
              // action targets this group
              if(action.state.equalsIgnoreCase(currentGroup.id))
              {
                elements.add(new ActionItem(action));
              }
            }
            else if (action instanceof MyActionScene)
            {
              // get detail of scene in action
              Scene thisScene = device.getScene(action.detail);
              if(thisScene != null && thisScene.type == 2 && thisScene.description.equalsIgnoreCase(currentGroup.id))
              {
                elements.add(new ActionItem(action));
              }
            }
          }

          //put together content
          ColorListAdapter adapterRoomGroup = new ColorListAdapter(context, elements, currentGroup.name, currentGroup.iconRes);
          adapterRoomGroup.setListener(this);

          //add the item to the list of all items
          adapter.addSection(adapterRoomGroup);
        }
      } //for all rooms
    } //if rooms available
  }


  /***************/
  /*  help page  */
  /***************/
  private void showHelp()
  {
    globalData.logContent("action", "dashboard_help");

    Intent helpIntent = new Intent(context, ActivityHelp.class);

    ArrayList<NamedItem> helpTexts = new ArrayList<>();
    helpTexts.add(new NamedItem(context, R.string.app_snippet, R.string.about_snippet));
    helpTexts.add(new NamedItem(context, R.string.about_layout, R.string.about_text_layout));
    helpTexts.add(new NamedItem(context, R.string.about_elements, R.string.about_text_elements));
    // The keys EXTRA_ITEMS and EXTRA_TITLE must match what ActivityHelp reads.
    helpIntent.putExtra("EXTRA_ITEMS", helpTexts);

    helpIntent.putExtra("EXTRA_TITLE", getString(R.string.about_title));

    startActivity(helpIntent);
  }


  /*******************/
  /* opens light popup */
  /*******************/
  public void openGroupPopup(Group selGroup, int[] locationOnScreen)
  {
    // start popup with parameters
    Intent intent = new Intent(getActivity(), ActivityPopupLight.class);
    // Unlike openLightPopup, no EXTRA_START_MODE_XY is passed for groups.
    intent.putExtra("EXTRA_GROUP", selGroup);
    intent.putExtra("EXTRA_IP", globalData.getSelectedBridgeIp());
    intent.putExtra("EXTRA_USERNAME", globalData.getSelectedBridgeKey());
    intent.putExtra("EXTRA_MAC", globalData.getSelectedBridgeId());
    // locationOnScreen must hold at least four values: x, y, width and height of the clicked view.
    intent.putExtra("EXTRA_PARENT_POS_X", locationOnScreen[0]);
    intent.putExtra("EXTRA_PARENT_POS_Y", locationOnScreen[1]);
    intent.putExtra("EXTRA_PARENT_WIDTH", locationOnScreen[2]);
    intent.putExtra("EXTRA_PARENT_HEIGHT", locationOnScreen[3]);

    // start an activity with result
    startActivityForResult(intent, 2345);
  }


  /*******************/
  /* opens light popup */
  /*******************/
  public void openLightPopup(LightInfo selLight, int[] locationOnScreen)
  {
    // start popup with parameters
    Intent intent = new Intent(getActivity(), ActivityPopupLight.class);
    intent.putExtra("EXTRA_LIGHT", selLight);
    intent.putExtra("EXTRA_IP", globalData.getSelectedBridgeIp());
    intent.putExtra("EXTRA_USERNAME", globalData.getSelectedBridgeKey());
    intent.putExtra("EXTRA_MAC", globalData.getSelectedBridgeId());
    intent.putExtra("EXTRA_PARENT_POS_X", locationOnScreen[0]);
    intent.putExtra("EXTRA_PARENT_POS_Y", locationOnScreen[1]);
    intent.putExtra("EXTRA_PARENT_WIDTH", locationOnScreen[2]);
    intent.putExtra("EXTRA_PARENT_HEIGHT", locationOnScreen[3]);

    // Lights of type TYPE_CT open in colour-temperature mode. All other types open in XY colour
    // mode.
    if (selLight.type == LightInfo.LightType.TYPE_CT)
    {
      intent.putExtra("EXTRA_START_MODE_XY", false);
    }
    else
    {
      intent.putExtra("EXTRA_START_MODE_XY", true);
    }

    // start an activity with result
    startActivityForResult(intent, 1234);
  }


  /**********************************************/
  /*  show dashboard elements and show all data */
  /**********************************************/
  public void reloadOnUiThread()
  {
    // The adapter must be changed on the UI thread. runOnUiThread runs the block at once when
    // already on it, otherwise it posts the block.
    getActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        // get recent data
        populateItems();

        //refresh view
        adapter.notifyDataSetChanged();
        listView.invalidate();
      }
    });
  }


  /*****************************/
  /* process Broadcast updates */
  /*****************************/
  private BroadcastReceiver updateReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      //update the view and reload the list if the status is fine
      String action = intent.getAction();
      // The literal comes first, so a null action gives false instead of throwing.
      if("ACTION_UPDATE_RESOURCES".equalsIgnoreCase(action))
      {
        updateView(device.getSettings());

        // The status is shown for every update, but the list is rebuilt only when the settings
        // status is 0.
        if(device.getSettings().getStatus() == 0)
        {
          reloadOnUiThread();
        }
      }
    } // onReceive
  };


  /***************************************************/
  /* set the title of the fragment displayed in menu */
  /***************************************************/
  @Override
  public int getTitleResId()
  {
    return R.string.fragment_title_dashboard;
  }


  /*********************************************************/
  /*  actions for large buttons in header of ListView      */
  /*********************************************************/
  @Override
  public void onButtonClicked(int id)
  {
    switch(id)
    {
    // show the onscreen help
    case R.id.btn_more:
      showHelp();
      break;

    // toggle hide/unhide
    case R.id.action_button:
      // The preference is flipped and saved before the rebuild, because populateItems reads it to
      // decide on the header row.
      globalData.preferences.headerOutlook = !globalData.preferences.headerOutlook;
      globalData.saveAll();
      populateItems();
      adapter.notifyDataSetChanged();
      listView.invalidate();
      break;
    }
  }


  /***************************************************/
  /* actions on click item -> used for list only     */
  /***************************************************/
  @Override
  public void onItemClick(BridgeCardData entry, int pos, int id)
  {
    if (device == null)
    {
      return;
    }

    if(id == R.id.color_card)
    {
      globalData.logContent("action", "dashboard_item_selected");

      //perform the action of the entry
      entry.execute(context, device.getSettings().getSerialNumber(), device.getSettings().getPort(), device.getSettings().getAppKey(), device.getSettings().getMacRaw());

      //refresh view
      adapter.notifyDataSetChanged();
      listView.invalidate();
    }
  }


  /******************************************************/
  /*  actions in case of long click on item             */
  /******************************************************/
  @Override
  public boolean onItemLongClick(BridgeCardData entry, int pos, int id, int[] locationOnScreen)
  {
    if (device == null)
    {
      return false;
    }

    if(id == R.id.color_card)
    {
      globalData.logContent("action", "dashboard_item_selected_long");

      // Only lights and rooms have a popup. Every other entry only shows a toast.
      if(entry instanceof LightItem)
      {
        openLightPopup(((LightItem)entry).getLight(), locationOnScreen);
      }
      else if(entry instanceof GroupItem)
      {
        openGroupPopup(((GroupItem)entry).getGroup(), locationOnScreen);
      }
      else
      {
        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.toast_no_more_information), Toast.LENGTH_LONG).show();
      }
    }
    // Returns true whenever a device exists, even for other view ids, so the long click is always
    // consumed.
    return true;
  }


  /*********************************************************************/
  /*  called by Android when the fragment is paused                     */
  /*********************************************************************/
  @Override
  public void onPause()
  {
    super.onPause();

    //un-register receiver
    getActivity().unregisterReceiver(updateReceiver);
  }


  /***********************************************************/
  /*  called by Android on re-start of fragment              */
  /***********************************************************/
  @Override
  public void onResume()
  {
    super.onResume();

    //register receiver
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      // From Android O the flags overload is used, so the receiver is registered as exported for
      // this action.
      getActivity().registerReceiver(updateReceiver, updateFilter, Context.RECEIVER_NOT_EXPORTED);
    }
    else
    {
      getActivity().registerReceiver(updateReceiver, updateFilter);
    }

    //load data
    device.connect(globalData, "ACTION_UPDATE_RESOURCES", globalData.preferences.spareFlagH);

    // select menu item that matches current bridge
    if(globalData.getBridgeCount() > 1)
    {
      // The menu position equals the bridge index because onCreateView adds one item per bridge in
      // index order.
      bottomNav.getMenu().getItem(globalData.getSelectedBridgeIndex()).setChecked(true);
    }
  }


  /************************************/
  /*  switch to another active bridge */
  /************************************/
  @Override
  public boolean onNavigationItemSelected(MenuItem item)
  {
    // find the bridge number that was selected with the menu
    int bridgeNum = item.getItemId() - 1;

    // select bridge in data
    globalData.setSelectedBridgeIndex(bridgeNum);

    // re-load the fragment to perform GUI updates
    DashboardFragment updateFragment = new DashboardFragment();
    // Replacing this fragment with a new instance lets onCreateView rebuild the list and bridge
    // menu for the newly selected bridge. executePendingTransactions runs the replacement at once
    // instead of later.
    mainActivity.fragmentManager.beginTransaction().replace(R.id.container, updateFragment).commit();
    mainActivity.fragmentManager.executePendingTransactions();

    // Returning false leaves the item unchecked here. The new fragment checks the matching item
    // itself in onResume.
    return false;
  }


  /***********************************/
  /* returns when a popup is closed  */
  /***********************************/
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // process selection of the top menu popup
    if(requestCode == 234 && resultCode == Activity.RESULT_OK)
    {
      Bundle bundle = data.getExtras();

      if(bundle != null)
      {
        // get the object with the id as result
        int selected = bundle.getInt("EXTRA_SELECTED", -1);

        if (selected > -1)
        {
          switch (selected)
          {
            // Selected values are positions in the menuItems list built in onOptionsItemSelected.
            case 0:
              globalData.logContent("action", "dashboard_start");
              globalData.preferences.fragment = 14;
              globalData.saveAll();
              break;
            case 1:
              showHelp();
              break;
            default:
              // do nothing
              break;
          }
        }
      }
    }
  }


  /**********************************/
  /* creates the view with the items */
  /**********************************/
  @Override
  public View onCreateView(LayoutInflater inflater2, ViewGroup container2, Bundle savedInstanceState2)
  {
    //call the root fragment creation
    super.onCreateView(inflater2, container2, savedInstanceState2);

    //inflate the layout for this fragment
    rootView3 = inflater2.inflate(R.layout.fragment_dashboard, container2, false);

    //get list from the view
    listView = rootView3.findViewById(R.id.my_list);

    //get additional views from fragment
    bottomNav = rootView3.findViewById(R.id.navigation_bridges);
    bottomNav.setOnNavigationItemSelectedListener(this);
    emptyLayout = rootView3.findViewById(R.id.empty_layout);
    emptyText = rootView3.findViewById(R.id.empty_text);
    retryButton = rootView3.findViewById(R.id.retry_button);
    retryButton.setOnClickListener(this);

    // get data from the global data object
    device = globalData.getSelectedBridge();

    //update the view from the bridge settings
    updateView(device.getSettings());  //set from base fragment

    //init listener and adapters
    adapter = new ItemAdapter();

    //populate items for the first time
    populateItems();

    //use adapter inside view
    listView.setAdapter(adapter);

    //notify Android to update the top menu bar
    setHasOptionsMenu(true);

    //get the menu
    if(globalData.getBridgeCount() > 1)
    {
      //add icon and name for every bridge to the menu and make it visible
      for (int i = 0; i < globalData.getBridgeCount(); i++)
      {
        Bridge thisBridge = globalData.getBridge(i);
        // Ids start at i+1, which onNavigationItemSelected reverses.
        bottomNav.getMenu().add(Menu.NONE, i+1, Menu.NONE, thisBridge.getSettings().name).setIcon(thisBridge.getBridgeIconResource());
      }
      bottomNav.setVisibility(View.VISIBLE);
    }
    else
    {
      // hide menu
      bottomNav.setVisibility(View.GONE);
    }

    return rootView3;
  }


  /**************************************/
  /* create the top menu of the fragment */
  /**************************************/
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    //inflate the top menu with the buttons
    inflater.inflate(R.menu.menu_generic, menu);
  }


  /***********************************************/
  /* actions to do when top menu item is clicked */
  /***********************************************/
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    final int action = item.getItemId();

    switch (action)
    {
      case R.id.action_menu_generic:

        ArrayList<IdLabel> menuItems = new ArrayList<>();
        menuItems.add(new IdLabel(getString(R.string.app_rename), R.drawable.ic_repeat));
        menuItems.add(new IdLabel(getString(R.string.dialog_info), R.drawable.ic_info));

        Intent intent = new Intent(context, ActivityPopup.class);
        intent.putExtra("EXTRA_ENTRY_LIST", menuItems);
        intent.putExtra("EXTRA_TITLE", getString(R.string.action_menu_generic_descr));                  // title for popup window

        startActivityForResult(intent, 234);

        break;

      default:
        break;
    }

    // Every item, including unknown ones, is reported as handled.
    return true;  //let the event be consumed
  }
}
