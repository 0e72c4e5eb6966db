/*
 * Shows a list of rule actions as cards under a header that holds a title, a subtitle and one
 * button. It builds on StatefulAdapter, using item_card for rows and item_button_header for the
 * header. The constructor copies the actions and fixes the header texts. onBindHeader and
 * onBindLoaded fill the two holder types and register this adapter as their click listener, and
 * onClick passes each click to one of two optional listeners. Each card stores its list position
 * as a view tag at bind time, and onClick reads that tag back to find the action, so both methods
 * depend on the same positions in the actions list.
 */
package app.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.List;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;

/**
 * Section listing Rule Actions below a header with a button
 */

public class
ActionAdapter
    extends StatefulAdapter
    implements View.OnClickListener
{
    /**
     * Holder for list item: Rule Action
     */

    static public class ActionCardHolder

        extends RecyclerView.ViewHolder
    {
        /**
         * Views are looked up once, when the holder is created; an id missing from the inflated
         * layout leaves its field null.
         */
        private TextView  nameView       = null;
        private TextView  detailView     = null;
        private ImageView iconView       = null;
        private CardView  cardView       = null;

        // -------
        // Methods
        // -------

        public ActionCardHolder(View view)
        {
            super(view);

            nameView   = view.findViewById(R.id.txt_name);
            detailView = view.findViewById(R.id.txt_detail);
            iconView   = view.findViewById(R.id.img_icon);
            cardView   = view.findViewById(R.id.card_action);
        }

        /**
         * These static accessors take the holder as an argument and return its cached view, so the
         * outer adapter can reach the private fields.
         */
        static CardView  getCardView(ActionCardHolder holder)
        {
            return holder.cardView;
        }

        static ImageView  getIconView(ActionCardHolder holder)
        {
            return holder.iconView;
        }

        static TextView  getDetailView(ActionCardHolder holder)
        {
            return holder.detailView;
        }

        static TextView  getNameView(ActionCardHolder holder)
        {
            return holder.nameView;
        }
    }

    /**
     * Holder for list header: Action Title
     */

    static public class ActionHolder

        extends RecyclerView.ViewHolder
    {
        /**
         * The button is the only click target in the header; title and subtitle are plain text.
         */
        private Button    button        = null;
        private TextView  titleView     = null;
        private TextView  subtitleView  = null;

        // -------
        // Methods
        // -------

        public ActionHolder(View view)
        {
            super(view);

            button       = view.findViewById(R.id.btn_primary);
            titleView    = view.findViewById(R.id.txt_title);
            subtitleView = view.findViewById(R.id.txt_subtitle);
        }

        static Button  getButton(ActionHolder holder)
        {
            return holder.button;
        }

        static TextView  getSubtitleView(ActionHolder holder)
        {
            return holder.subtitleView;
        }

        static TextView  getTitleView(ActionHolder holder)
        {
            return holder.titleView;
        }
    }


    /**
     * data
     */

    private List           actions        = new ArrayList();
    /**
     * Header texts come from the constructor and are shown unchanged by onBindHeader on every
     * header bind.
     */
    private String         buttonText     = "";
    private Context        context        = null;
    /**
     * The application object, cast in the constructor; it is used only to read the theme accent
     * that tints the card icons.
     */
    private GlobalData     globalData     = null;
    private String         subtitle       = "";
    private String         title          = "";

    /**
     * listeners
     */

    private ActionAdapter.OnActionClickListener   actionListener = null;
    /**
     * Both listeners are optional; while one is null, the matching clicks are ignored.
     */
    private ActionAdapter.OnButtonClickListener   buttonListener = null;

    /**
     * state
     */

    private int  selectedIndex = 0;


    // -------
    // Methods
    // -------

    public ActionAdapter(Context context, String subtitle, String title, String buttonText, List actions, int index)
    {
        // The application context must be a GlobalData, or the cast below throws
        // ClassCastException. The entries are copied into this adapter's own list, so later
        // changes to the caller's list object do not appear here. Each entry must be a MyAction,
        // because binding and clicks cast to it. index is stored as selectedIndex, which is
        // assigned only here.
        super(new ListItemConfig.Builder(R.layout.item_card).setHeaderLayout(R.layout.item_button_header).build());

        this.title      = title;
        this.subtitle   = subtitle;
        this.buttonText = buttonText;
        this.context    = context;
        globalData      = (GlobalData) context.getApplicationContext();

        // fill our datalist
        this.actions.clear();
        this.actions.addAll(actions);
        this.selectedIndex = index;

        setHeaderShown(true);
    }

    /**
     * Ignores position: true for every row when exactly one action is held, false for zero or two
     * or more.
     */
    @Override
    public boolean isSelectable(int position)
    {
        // only a single item spans the full width
        return (actions.size() == 1);
    }

    /**
     * Replaces the contents but keeps the same list object; the new entries must also be MyAction
     * instances.
     */
    public void  setItems(List modelActions)
    {
        actions.clear();   // remove any old data
        actions.addAll(modelActions);
    }

    /**
     * Bounds-checked lookup: with three actions, index 3 or -1 returns null instead of throwing.
     */
    public MyAction  getAction(int index)
    {
        if (index < 0 || index >= actions.size())
            return null;

        return (MyAction) actions.get(index);
    }

    public void setButtonListener(ActionAdapter.OnButtonClickListener listener)
    {
        buttonListener = listener;
    }

    public void setActionListener(ActionAdapter.OnActionClickListener listener)
    {
        actionListener = listener;
    }

    @Override
    public int  getLoadedCount()
    {
        return  actions.size();
    }

    @Override
    public RecyclerView.ViewHolder  createHeaderHolder(View view)
    {
        return new ActionAdapter.ActionHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder  createItemHolder(View view)
    {
        return new ActionAdapter.ActionCardHolder(view);
    }

    @Override
    public void  onClick(View view)
    {
        int         position;
        MyAction    action;

        // The header button and every card share this adapter as their listener, so the view id
        // tells the two kinds of click apart.
        switch (view.getId()) {

            // The header button reports the selectedIndex given to the constructor, not the
            // position of any card.
            case R.id.btn_primary:
                // button click, no item involved
                if (buttonListener != null)
                    buttonListener.onButtonClicked(selectedIndex);
                break;

            case R.id.card_action:
                // The tag is the Integer position stored by onBindLoaded, unboxed by the cast. The
                // list must still have an entry at that index, or get below throws. The listener
                // receives the view id as clickType, which in this branch is always
                // R.id.card_action.
                position = (int)view.getTag();

                action  = (MyAction)  actions.get(position);

                // notify the listener
                if (actionListener != null)
                    actionListener.onActionClicked(action, position, view.getId());
                break;

            default:
                break;
        }
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder)
    {
        ActionAdapter.ActionHolder  actionHeader = (ActionAdapter.ActionHolder)  holder;

        // Setting the listener on each bind replaces any earlier one, so a recycled header never
        // reports to a stale adapter.
        ActionAdapter.ActionHolder.getButton(actionHeader).setOnClickListener(this);
        ActionAdapter.ActionHolder.getButton(actionHeader).setText(buttonText);
        ActionAdapter.ActionHolder.getTitleView(actionHeader).setText(title);
        ActionAdapter.ActionHolder.getSubtitleView(actionHeader).setText(subtitle);
    }

    @Override
    public void  onBindLoaded(RecyclerView.ViewHolder holder, int position)
    {
        ActionAdapter.ActionCardHolder  actionHolder = (ActionAdapter.ActionCardHolder)  holder;
        MyAction                            action       = (MyAction)   actions.get(position);

        // Each rebind stores the current position, so a recycled card reports its new row and not
        // the one it was first bound to.
        ActionAdapter.ActionCardHolder.getCardView(actionHolder).setTag(position);
        ActionAdapter.ActionCardHolder.getCardView(actionHolder).setOnClickListener(this);
        ActionAdapter.ActionCardHolder.getNameView(actionHolder).setText(action.getType());
        ActionAdapter.ActionCardHolder.getDetailView(actionHolder).setText(action.getSummary(context));
        // The icon drawable id comes from getKind; the MULTIPLY filter below multiplies each icon
        // colour channel by the theme accent colour.
        ActionAdapter.ActionCardHolder.getIconView(actionHolder).setImageResource(action.getKind());

        // apply app-specific accent color to the icons
        ActionAdapter.ActionCardHolder.getIconView(actionHolder).setColorFilter(globalData.getThemeAccent(), PorterDuff.Mode.MULTIPLY);
    }


    /**
     * listener interfaces
     */

    public interface OnActionClickListener

    {
        /**
         * clickType receives the id of the clicked view; this adapter always passes
         * R.id.card_action.
         */
        void onActionClicked(MyAction action, int position, int clickType);

    }

    public interface OnButtonClickListener

    {
        /**
         * actionIndex receives the selectedIndex given to the constructor, whatever card is
         * showing.
         */
        void onButtonClicked(int actionIndex);
    }
}
