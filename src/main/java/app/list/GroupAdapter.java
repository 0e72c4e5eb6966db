/*
 * Lists HueRule items under a header that describes either a RuleResource group or given texts, on
 * top of StatefulAdapter. The constructors choose the item and header layouts, store either a
 * group or fallback header texts, copy and sort the rules, and set whether the header shows.
 * getLoadedCount hides every row while a group is marked not shown. onBindHeader and onBindLoaded
 * fill the holders and register this adapter as click listener. onClick sends header button clicks
 * and row clicks to two optional listeners. Row clicks find their rule through the position tag
 * stored at bind time, so they depend on the list order set by the sort.
 */
package app.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

import app.hue.ui.HueRule;
import app.hue.ui.RuleResource;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.RedGreenSwitch;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;

/**
 * Provides a list of Rules with generic header
 * attached to a Group object
 */

public class
GroupAdapter
    extends StatefulAdapter
	implements View.OnClickListener
{

    /**
     * Holder for list header: single title
     */

    static public class GroupHeaderHolder

        extends RecyclerView.ViewHolder
    {
        /**
         * Any of these can be null when the chosen header layout lacks that id; onBindHeader
         * checks title, action button and, where it sets text, subtitle.
         */
        private TextView  titleView    = null;
        private TextView  subtitleView = null;
        private ImageView actionButton = null;

        // -------
        // Methods
        // -------

        public GroupHeaderHolder(View view)
        {
            super(view);

            titleView    = view.findViewById(R.id.txt_title);
            subtitleView = view.findViewById(R.id.txt_subtitle);
            // A view found under img_button must be an ImageButton or this cast throws; a missing
            // view stays null and passes the cast.
            actionButton = (ImageButton) view.findViewById(R.id.img_button);
        }

        static ImageView  getActionButton(GroupHeaderHolder holder)
        {
            return holder.actionButton;
        }

        static TextView  getSubtitleView(GroupHeaderHolder holder)
        {
            return holder.subtitleView;
        }

        static TextView  getTitleView(GroupHeaderHolder holder)
        {
            return holder.titleView;
        }

    }

    /**
     * Holder for list item: Rule
     */

    static public class GroupItemHolder

        extends RecyclerView.ViewHolder
    {
        /**
         * The fields cover every row layout this adapter uses; the toggle and the icon may be
         * absent and are null-checked while binding.
         */
        private CardView  card        = null;
        private TextView  nameView    = null;
        private TextView  detailView  = null;
        private TextView  countView   = null;
        private View      divider     = null;
        private LinearLayout  container   = null;
        private RedGreenSwitch toggle      = null;
        private ImageView iconView    = null;

        // -------
        // Methods
        // -------

        GroupItemHolder(View view)
        {
            super(view);

            card        = view.findViewById(R.id.card_action);
            nameView    = view.findViewById(R.id.txt_name);
            detailView  = view.findViewById(R.id.txt_detail);
            countView   = view.findViewById(R.id.txt_count);
            divider     = view.findViewById(R.id.divider);
            container   = view.findViewById(R.id.container);
            toggle      = view.findViewById(R.id.rgswitch);
            iconView    = view.findViewById(R.id.img_rule);
        }

        static TextView  getCountView(GroupItemHolder holder)
        {
            return holder.countView;
        }

        static CardView  getCard(GroupItemHolder holder)
        {
            return holder.card;
        }

        static TextView  getDetailView(GroupItemHolder holder)
        {
            return holder.detailView;
        }

        static ImageView  getIconView(GroupItemHolder holder)
        {
            return holder.iconView;
        }

        static LinearLayout  getContainer(GroupItemHolder holder)
        {
            return holder.container;
        }

        static TextView  getNameView(GroupItemHolder holder)
        {
            return holder.nameView;
        }

        static RedGreenSwitch  getToggle(GroupItemHolder holder)
        {
            return holder.toggle;
        }
    }


    /**
     * datasets
     */

    private  RuleResource    group          = null;
    /**
     * Raw list of HueRule entries, sorted by the constructors using the elements' natural
     * ordering.
     */
    private  ArrayList       items          = new ArrayList();

    /**
     * Texts shown in the header when there is no group
     */

    private  String          emptyTitle     = "";
    /**
     * Fallback header texts, used by onBindHeader only when group is null and only when non-empty;
     * otherwise the layout's own text stays.
     */
    private  String          emptyHint      = "";
    private  Context         context        = null;
    private  GlobalData      globalData     = null;

    /**
     * listeners
     */

    private   GroupAdapter.OnItemClickListener    itemClickListener   = null;
    /**
     * Both listeners are optional; while one is null, its clicks are dropped.
     */
    private   GroupAdapter.OnHeaderClickListener  headerClickListener = null;

    // -------
    // Methods
    // -------

    /**
     * Constructor
     *
     * @param context app context
     * @param group data to display
     * @param layoutId header layout resource
     */

    public GroupAdapter(Context context, RuleResource group, List items, int layoutId)
    {
        // Uses the card row layout with a header layout chosen by the caller. With a group set,
        // the header shows the group name and the empty texts stay blank. The application context
        // must be a GlobalData. The copied items must be mutually Comparable, or the sort below
        // throws.
        super(new ListItemConfig.Builder(R.layout.item_card_rule).setHeaderLayout(layoutId).build());
        this.context = context;
        this.group   = group;
        globalData   = (GlobalData) context.getApplicationContext();

        // fill our datalist
        this.items.clear();
        this.items.addAll(items);

        setHeaderShown(true);

        // sort our data
        Collections.sort(this.items);
    }

    public GroupAdapter(Context context, RuleResource r, List items, boolean mode, boolean grid)
    {
        // Same row layout, with the fixed group header. emptyTitle takes the devgroup_all string,
        // which the header shows only if group is null.
        super(new ListItemConfig.Builder(R.layout.item_card_rule).setHeaderLayout(R.layout.item_group_header).build());
        this.context = context;
        this.group   = r;
        emptyTitle   = context.getString(R.string.devgroup_all);
        globalData   = (GlobalData) context.getApplicationContext();

        // fill our datalist
        this.items.clear();
        this.items.addAll(items);

        setHeaderShown(true);

        // sort our data
        Collections.sort(this.items);
    }

    /**
     * Constructor without Group Data
     *
     * @param context app context
     * @param subtitle header subtitle
     * @param title header title
     */

    public GroupAdapter(Context context, String subtitle, String title, List items)
    {
        // Without a group: list-style rows with a text header showing the given title and, if
        // non-empty, the subtitle as a hint.
        super(new ListItemConfig.Builder(R.layout.item_list_rule).setHeaderLayout(R.layout.item_text_header).build());
        this.context = context;
        this.group   = null;
        emptyTitle   = title;
        emptyHint    = subtitle;
        globalData   = (GlobalData) context.getApplicationContext();

        // fill our datalist
        this.items.clear();
        this.items.addAll(items);

        setHeaderShown(true);

        // sort our data
        Collections.sort(this.items);
    }

    /**
     * Constructor without Group Data
     *
     * @param context app context
     */

    public GroupAdapter(Context context, String title, List items, int layoutId)
    {
        // The caller chooses the row layout here. title must not be null, because its length
        // decides the header: an empty title hides the header completely.
        super(new ListItemConfig.Builder(layoutId).setHeaderLayout(R.layout.item_group_header).build());
        this.context = context;
        this.group   = null;
        emptyTitle   = title;
        globalData   = (GlobalData) context.getApplicationContext();

        // fill our datalist
        this.items.clear();
        this.items.addAll(items);

        // show header only if we have any title
        setHeaderShown(title.length() > 0);

        // sort our data
        Collections.sort(this.items);
    }

    /**
     * Position is not used: true for all rows only when the list holds exactly one rule.
     */
    @Override
    public boolean isSelectable(int position)
    {
        // only a single item spans the full width
        return (items.size() == 1);
    }

    /**
     * Adds a new HueRule to our List.
     *
     * @param rule   ref to HueRule item
     */

    public void addItem(HueRule rule)
    {
        // add at end of list
        items.add(rule);
    }

    /**
     * Null for the two constructors that take header texts instead of a group.
     */
    public RuleResource  getGroup()
    {
        return group;
    }

    // current dataset
    public ArrayList  getItems()
    {
        // Returns the adapter's own list, not a copy, so changes made through it change what is
        // bound.
        return items;
    }

    /**
     * Neither this method nor addItem sorts; only the constructors do, so rules added later keep
     * the order in which they were added.
     */
    public void  setItems(List modelItems)
    {
        items.clear();   // remove any old data
        items.addAll(modelItems);
    }

    // set the listener
    public void  setHeaderClickListener(OnHeaderClickListener headerClickListener)
    {
        this.headerClickListener = headerClickListener;
    }

    public void  setItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A hidden group reports zero rows, so only the header appears: for example, five rules with
     * shown false give 0. Without a group, every rule counts.
     */
    @Override
    public  int  getLoadedCount()
    {
        // a hidden group shows no items
        if (group != null && !group.shown)
            return 0;

        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder  createHeaderHolder(View view)
    {
        return new GroupAdapter.GroupHeaderHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder  createItemHolder(View view)
    {
        return new GroupAdapter.GroupItemHolder(view);
    }

    @Override
    public void  onClick(View view)
    {
        int       position;
        HueRule   rule;

        // The header button and all row targets share this listener; the view id separates header
        // clicks from row clicks.
        switch (view.getId()) {

            case R.id.img_button:
                // header click
                if (headerClickListener != null)
                    headerClickListener.onHeaderClicked(this, view.getId());
                break;

            // Every other view sent here must carry an Integer position tag; onBindLoaded sets one
            // on the container and the toggle. The listener gets that view's id, so it can tell a
            // container click from a toggle click.
            default:
                // container click - behaves like items
                position = (int)view.getTag();
                rule     = (HueRule) items.get(position);

                // notify the listener
                if (itemClickListener != null)
                    itemClickListener.onItemClicked(rule, position, view.getId());
                break;
        }
    }

    @Override
    public void  onBindHeader(RecyclerView.ViewHolder holder)
    {
        GroupAdapter.GroupHeaderHolder  groupHeader = (GroupAdapter.GroupHeaderHolder)  holder;

        // Skips the whole header when its layout has no title view.
        if (GroupAdapter.GroupHeaderHolder.getTitleView(groupHeader) != null) {
            // add our current GroupName to header
            if (group != null) {
                if (group.shown) {
                    GroupAdapter.GroupHeaderHolder.getTitleView(groupHeader).setText(group.name);
                }
                else {
                    // For a hidden group, the name is placed into the device_group_hidden format
                    // string using Locale.ROOT rules.
                    String  headerText = String.format(Locale.ROOT, context.getString(R.string.device_group_hidden), group.name);

                    GroupAdapter.GroupHeaderHolder.getTitleView(groupHeader).setText(headerText);
                }

                // show the header button only if the group has rule ids
                if (GroupAdapter.GroupHeaderHolder.getActionButton(groupHeader) != null) {
                    // The button is wired only when the group's ruleIds list exists; a null list
                    // hides the button with GONE instead.
                    ArrayList  groupIds = group.ruleIds;
                    ImageView  button    = GroupAdapter.GroupHeaderHolder.getActionButton(groupHeader);

                    if (groupIds != null)
                        button.setOnClickListener(this);
                    else
                        button.setVisibility(View.GONE);
                }
            }
            // no group - show the given texts
            else {
                // Empty fallback texts are skipped, so the layout's default texts remain visible.
                if (emptyTitle.length() > 0)
                    GroupAdapter.GroupHeaderHolder.getTitleView(groupHeader).setText(emptyTitle);

                if (emptyHint.length() > 0  &&  GroupAdapter.GroupHeaderHolder.getSubtitleView(groupHeader) != null)
                    GroupAdapter.GroupHeaderHolder.getSubtitleView(groupHeader).setText(emptyHint);
            }
        }
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position)
    {
        GroupAdapter.GroupItemHolder  itemHolder = (GroupAdapter.GroupItemHolder)  holder;
        HueRule                       rule       = (HueRule)   items.get(position);

        // adjust the card's flexbox layout params
        if (GroupAdapter.GroupItemHolder.getCard(itemHolder).getLayoutParams() instanceof FlexboxLayoutManager.LayoutParams) {
            // Only under a FlexboxLayoutManager: a flex grow of 1 lets each card stretch to share
            // the leftover row width. Other layout managers leave the params unchanged.
            FlexboxLayoutManager.LayoutParams flexboxLp = (FlexboxLayoutManager.LayoutParams)  GroupAdapter.GroupItemHolder.getCard(itemHolder).getLayoutParams();

            flexboxLp.setFlexGrow(1.0f);
            GroupAdapter.GroupItemHolder.getCard(itemHolder).setLayoutParams(flexboxLp);
        }

        // wire up the click targets
        if (GroupAdapter.GroupItemHolder.getToggle(itemHolder) != null) {
            // The toggle is optional, but the container is required; both carry the current
            // position for onClick.
            GroupAdapter.GroupItemHolder.getToggle(itemHolder).setTag(position);
            GroupAdapter.GroupItemHolder.getToggle(itemHolder).setOnClickListener(this);
        }
        GroupAdapter.GroupItemHolder.getContainer(itemHolder).setTag(position);
        GroupAdapter.GroupItemHolder.getContainer(itemHolder).setOnClickListener(this);
        GroupAdapter.GroupItemHolder.getNameView(itemHolder).setText(rule.name);

        // assemble Condition/Action count texts
        if (rule.conditions.size() == 1)
            GroupAdapter.GroupItemHolder.getDetailView(itemHolder).setText(context.getString(R.string.one_condition));
        else
            GroupAdapter.GroupItemHolder.getDetailView(itemHolder).setText(String.format(context.getString(R.string.multiple_conditions), rule.conditions.size()));

        // Exactly one uses the singular string; every other count, including 0, is put into the
        // plural format. For example, 0 actions formats multiple_actions with 0.
        if (rule.actions.size() == 1)
            GroupAdapter.GroupItemHolder.getCountView(itemHolder).setText(context.getString(R.string.one_action));
        else
            GroupAdapter.GroupItemHolder.getCountView(itemHolder).setText(String.format(context.getString(R.string.multiple_actions), rule.actions.size()));

        // the rule's enabled state
        if (GroupAdapter.GroupItemHolder.getToggle(itemHolder) != null)
            GroupAdapter.GroupItemHolder.getToggle(itemHolder).setChecked(rule.enabled);

        // just set a default icon
        if (GroupAdapter.GroupItemHolder.getIconView(itemHolder) != null) {
            // The default icon is ic_item_hue_rule_multi; rules with pending set get
            // ic_item_hue_rule_on instead.
            int iconId = R.drawable.ic_item_hue_rule_multi;

            // set a different Rule Icon
            if (rule.pending)
                iconId = R.drawable.ic_item_hue_rule_on;

            // The MULTIPLY filter that follows tints the icon with the theme accent read from
            // GlobalData.
            GroupAdapter.GroupItemHolder.getIconView(itemHolder).setImageResource(iconId);

            // apply app-specific accent color to the icons
            GroupAdapter.GroupItemHolder.getIconView(itemHolder).setColorFilter(globalData.getThemeAccent(), PorterDuff.Mode.MULTIPLY);
        }
    }


    /**
     * listener interfaces
     */

    public interface OnItemClickListener

    {
        /**
         * viewId is the id of the clicked row view, either the container or the toggle.
         */
        void onItemClicked(HueRule obj, int position, int viewId);

    }

    public interface OnHeaderClickListener

    {
        /**
         * The adapter itself is passed so one listener can serve several group sections; viewId is
         * R.id.img_button.
         */
        void onHeaderClicked(GroupAdapter adapter, int viewId);

    }
}
