/*
 * Shows a list of rule conditions as cards under a header with a title, a subtitle and one button.
 * It is built on StatefulAdapter with item_card rows and an item_button_header header. The
 * constructor copies the conditions and fixes the header texts. Binding fills a ConditionHolder
 * for the header and a ConditionCardHolder for each row, and registers this adapter as click
 * listener on the button and on each card. onClick passes button clicks and card clicks to two
 * separate optional listeners. A card's position travels from onBindLoaded to onClick through its
 * view tag, so both methods depend on the same order of the conditions list.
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
import de.dravilix.all4hue.components.MyCondition;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.List;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;

/**
 * Section listing Rule Conditions below a header with a button
 */

public class
ConditionAdapter
    extends StatefulAdapter
	implements View.OnClickListener
{
    /**
     * Holder for list item: Rule Condition
     */

    static public class ConditionCardHolder

        extends RecyclerView.ViewHolder
    {
        /**
         * Found once per holder; the card uses the id card_action, the same id the click switch
         * below tests for.
         */
        private TextView  nameView          = null;
        private TextView  detailView        = null;
        private ImageView iconView          = null;
        private CardView  cardView          = null;

        // -------
        // Methods
        // -------

        public ConditionCardHolder(View view)
        {
            super(view);

            nameView   = view.findViewById(R.id.txt_name);
            detailView = view.findViewById(R.id.txt_detail);
            iconView   = view.findViewById(R.id.img_icon);
            cardView   = view.findViewById(R.id.card_action);
        }

        /**
         * These static accessors let the outer adapter reach the private views; each returns the
         * view cached by the constructor.
         */
        static CardView  getCardView(ConditionCardHolder holder)
        {
            return holder.cardView;
        }

        static ImageView  getIconView(ConditionCardHolder holder)
        {
            return holder.iconView;
        }

        static TextView  getDetailView(ConditionCardHolder holder)
        {
            return holder.detailView;
        }

        static TextView  getNameView(ConditionCardHolder holder)
        {
            return holder.nameView;
        }
    }

    /**
     * Holder for list header: Condition Title
     */

    static public class ConditionHolder

        extends RecyclerView.ViewHolder
    {
        /**
         * Header views from item_button_header; only the button receives clicks.
         */
        private Button    button        = null;
        private TextView  titleView     = null;
        private TextView  subtitleView  = null;

        // -------
        // Methods
        // -------

        public ConditionHolder(View view)
        {
            super(view);

            button       = view.findViewById(R.id.btn_primary);
            titleView    = view.findViewById(R.id.txt_title);
            subtitleView = view.findViewById(R.id.txt_subtitle);
        }

        static Button  getButton(ConditionHolder holder)
        {
            return holder.button;
        }

        static TextView  getSubtitleView(ConditionHolder holder)
        {
            return holder.subtitleView;
        }

        static TextView  getTitleView(ConditionHolder holder)
        {
            return holder.titleView;
        }
    }


    /**
     * data
     */

    private List           conditions     = new ArrayList();
    /**
     * Kept so that the condition descriptions can be resolved against app resources at bind time.
     */
    private Context        context        = null;
    private String         buttonText     = "";
    /**
     * The application object, needed only for the theme accent that tints icons.
     */
    private GlobalData     globalData     = null;
    private String         subtitle       = "";
    private String         title          = "";

    /**
     * listeners
     */

    private ConditionAdapter.OnConditionClickListener conditionListener = null;
    /**
     * Optional; while it is null, header button clicks are dropped, just as card clicks are while
     * conditionListener is null.
     */
    private ConditionAdapter.OnButtonClickListener buttonListener = null;

    /**
     * state
     */

    private int  selectedIndex = 0;


    // -------
    // Methods
    // -------

    public ConditionAdapter(Context context, String subtitle, String title, String buttonText, List conditions, int index)
    {
        // The application context must be a GlobalData, or the cast below throws. The conditions
        // are copied by reference into a private list, so adding to or removing from the caller's
        // list later has no effect here. Every entry must be a MyCondition for the casts in
        // binding and onClick. selectedIndex is assigned only here and is reported by the header
        // button.
        super(new ListItemConfig.Builder(R.layout.item_card).setHeaderLayout(R.layout.item_button_header).build());

        this.title      = title;
        this.subtitle   = subtitle;
        this.buttonText = buttonText;
        this.context    = context;
        globalData      = (GlobalData) context.getApplicationContext();

        // fill our datalist
        this.conditions.clear();
        this.conditions.addAll(conditions);
        this.selectedIndex = index;

        setHeaderShown(true);
    }

    /**
     * The answer is the same for every position: true only while exactly one condition is held.
     */
    @Override
    public boolean isSelectable(int position)
    {
        // only a single item spans the full width
        return (conditions.size() == 1);
    }

    /**
     * Clears and refills the existing list, so the field keeps the same list object.
     */
    public void setItems(List modelConditions)
    {
        conditions.clear();   // remove any old data
        conditions.addAll(modelConditions);
    }

    /**
     * Returns null for an index outside the list; for example, with two conditions, index 2 or -1
     * returns null.
     */
    public MyCondition  getCondition(int index)
    {
        if (index < 0 || index >= conditions.size())
            return null;

        return (MyCondition) conditions.get(index);
    }

    public void setButtonListener(ConditionAdapter.OnButtonClickListener listener)
    {
        buttonListener = listener;
    }

    /**
     * Replaces any earlier condition listener; passing null turns off card click reporting.
     */
    public void setConditionListener(ConditionAdapter.OnConditionClickListener listener)
    {
        conditionListener = listener;
    }

    @Override
    public int  getLoadedCount()
    {
        return  conditions.size();
    }

    @Override
    public RecyclerView.ViewHolder  createHeaderHolder(View view)
    {
        return new ConditionAdapter.ConditionHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder  createItemHolder(View view)
    {
        return new ConditionAdapter.ConditionCardHolder(view);
    }

    @Override
    public void  onClick(View view)
    {
        int             position;
        MyCondition condition;

        // The header button and every bound card send their clicks here, so the view id decides
        // which listener is told.
        switch (view.getId()) {

            // Reports the selectedIndex given to the constructor; no card or list position is
            // involved.
            case R.id.btn_primary:
                // button click, no item involved
                if (buttonListener != null)
                    buttonListener.onButtonClicked(selectedIndex);
                break;

            case R.id.card_action:
                // Unboxes the Integer tag set by onBindLoaded. The list must still hold that
                // index, or get below throws IndexOutOfBoundsException. The view id passed as
                // clickType is always R.id.card_action here.
                position = (int) view.getTag();

                condition = (MyCondition) conditions.get(position);

                // notify the listener
                if (conditionListener != null)
                    conditionListener.onConditionClicked(condition, position, view.getId());
                break;

            default:
                break;
        }
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder)
    {
        ConditionAdapter.ConditionHolder  conditionHeader = (ConditionAdapter.ConditionHolder)  holder;

        // Set again on every header bind; a view keeps only its latest click listener.
        ConditionAdapter.ConditionHolder.getButton(conditionHeader).setOnClickListener(this);
        ConditionAdapter.ConditionHolder.getButton(conditionHeader).setText(buttonText);
        ConditionAdapter.ConditionHolder.getTitleView(conditionHeader).setText(title);
        ConditionAdapter.ConditionHolder.getSubtitleView(conditionHeader).setText(subtitle);
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position)
    {
        ConditionAdapter.ConditionCardHolder  conditionHolder = (ConditionAdapter.ConditionCardHolder)  holder;
        MyCondition                             condition       = (MyCondition)   conditions.get(position);

        // The tag is refreshed on each bind, so a recycled card reports the row it shows now.
        ConditionAdapter.ConditionCardHolder.getCardView(conditionHolder).setTag(position);
        ConditionAdapter.ConditionCardHolder.getCardView(conditionHolder).setOnClickListener(this);
        // The name is the condition's id field; the detail text comes from getDescription with the
        // stored context; the icon drawable id comes from getTypeCode.
        ConditionAdapter.ConditionCardHolder.getNameView(conditionHolder).setText(condition.id);
        ConditionAdapter.ConditionCardHolder.getDetailView(conditionHolder).setText(condition.getDescription(context));
        ConditionAdapter.ConditionCardHolder.getIconView(conditionHolder).setImageResource(condition.getTypeCode());

        // apply app-specific accent color to the icons
        ConditionAdapter.ConditionCardHolder.getIconView(conditionHolder).setColorFilter(globalData.getThemeAccent(), PorterDuff.Mode.MULTIPLY);
    }


    /**
     * listener interfaces
     */

    public interface  OnConditionClickListener

    {
        /**
         * clickType is the id of the clicked view, always R.id.card_action from this adapter.
         */
        void onConditionClicked(MyCondition condition, int position, int clickType);

    }

    public interface  OnButtonClickListener

    {
        /**
         * index receives the adapter's selectedIndex.
         */
        void onButtonClicked(int index);

    }
}
