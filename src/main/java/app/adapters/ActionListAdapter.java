/*
 * Shows a list of MyAction items through the StatefulAdapter base class, with a header row above
 * them. Each of the three constructors picks the item and header layouts: a header with a button,
 * a title and subtitle header, or a tile layout. The adapter keeps its own copy of the actions,
 * which setActions replaces. Binding tags each clickable part of an item with its position and
 * makes the adapter its click listener, so onClick can map a click back to an action and forward
 * it to ActionClickListener. The header button is forwarded to ButtonClickListener instead.
 */
package app.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.adapter.ListItemConfig;
import app.adapter.StatefulAdapter;

/** Display list of actions */
public class ActionListAdapter extends StatefulAdapter implements View.OnClickListener {
	private Context context;
	private String title;
	private String subtitle;
	private boolean showIcons = false;
	private GlobalData appData = null;
	/**
	 * Constructors and setActions clear this list and addAll into it, so later changes to the
	 * caller's own list do not show here. Positions in onClick and onBindLoaded index into this
	 * list.
	 */
	private List actions = new ArrayList<MyAction>();

	private ActionClickListener actionListener = null;
	private ButtonClickListener buttonListener = null;

	/**
	 * True by default and cleared only by the header-button constructor. When true, items get
	 * white text over the action's background image; when false, the action icon is tinted with
	 * the theme color.
	 */
	private boolean whiteText = true;
	/**
	 * Stays true only for the header-button constructor, so only that layout numbers unnamed
	 * actions.
	 */
	private boolean showPlaceholder = true;

	/**
	 * Items use list_item_action and the header uses header_button, whose actionButton is routed
	 * to buttonListener in onClick.
	 */
	public ActionListAdapter(Context context, String title, String subTitle, String placeholder, List actions) {
		super(new ListItemConfig.Builder(R.layout.list_item_action)
				.setHeaderLayout(R.layout.header_button)
				.build());

		this.context = context;
		this.title = title;
		this.subtitle = subTitle;
		// The cast requires the application object to be a GlobalData, otherwise it throws
		// ClassCastException. appData is read only for the theme color tint.
		appData = (GlobalData) context.getApplicationContext();

		// copy actions, don't use reference
		this.actions.clear();
		this.actions.addAll(actions);

		whiteText = false;
		setHeaderShown(true);
	}

	/** Constructor for a list with title and subtitle header */
	public ActionListAdapter(Context context, String title, String subTitle, List actions) {
		super(new ListItemConfig.Builder(R.layout.list_item_action)
				.setHeaderLayout(R.layout.fragment_header)
				.build());

		showPlaceholder = false;
		this.context = context;
		appData = (GlobalData) context.getApplicationContext();

		this.title = title;
		this.subtitle = subTitle;

		// copy actions, don't use reference
		this.actions.clear();
		this.actions.addAll(actions);

		setHeaderShown(true);
	}

	/** Constructor for a tile list */
	public ActionListAdapter(Context context, List actions) {
		// The tile layout has no header text, so title and subtitle are set to empty strings.
		super(new ListItemConfig.Builder(R.layout.list_item_tile)
				.setHeaderLayout(R.layout.fragment_tile)
				.build());

		title = "";
		subtitle = "";
		showPlaceholder = false;
		this.context = context;
		appData = (GlobalData) context.getApplicationContext();

		// copy actions, don't use reference
		this.actions.clear();
		this.actions.addAll(actions);

		setHeaderShown(true);
	}

	/** True when the list holds exactly one action */
	@Override
	public boolean isSelectable(int size) {
		// The size argument is ignored; only the stored action count decides, so 1 action gives
		// true and 0 or 2 give false.
		return actions.size() == 1;
	}

	/** Toggle display of the pin icon in each item */
	public void setShowIcons(boolean value) {
		showIcons = value;
	}

	/** Replaces actions in adapter. */
	public void setActions(List actions) {
		// Only the data is replaced and no redraw is requested here, so rows already on screen
		// keep their old content until they are bound again.
		this.actions.clear();
		this.actions.addAll(actions);
	}

	/** Returns action at index position or null */
	public MyAction getAction(int index) {
		// Out-of-range indexes give null rather than throwing; with 3 actions, index 3 or -1
		// returns null.
		if (index >= 0 && index < actions.size()) {
			return (MyAction) actions.get(index);
		} else {
			return null;
		}
	}

	/** Assigns listener interface for header button action */
	public void setButtonListener(ButtonClickListener listener) {
		buttonListener = listener;
	}

	/** Assigns listener interface for item click action */
	public void setActionListener(ActionClickListener listener) {
		actionListener = listener;
	}

	// Needed by base class -------

	@Override
	public int getLoadedCount() {
		return actions.size();
	}

	@Override
	public RecyclerView.ViewHolder createHeaderHolder(View view) {
		// The 0 passed as viewType is not used by ActionViewHolder.
		return new ActionViewHolder(view, 0);
	}

	@Override
	public RecyclerView.ViewHolder createItemHolder(View view) {
		return new CardViewHolder(view);
	}

	// Define listener action or propagate
	@Override
	public void onClick(View view) {
		// The id of the clicked view decides the route: the header button goes to buttonListener,
		// and any other registered view is treated as an item part.
		int address = view.getId();
		if (address == R.id.actionButton) {
			if (buttonListener != null) {
				buttonListener.onButtonClick(address);
			}
		} else {
			// Item parts carry the position tag set in onBindLoaded. The clicked view's id is
			// passed on, so the listener can tell the details area, menu and switch apart.
			int position = (int) view.getTag();
			MyAction action = (MyAction) actions.get(position);
			if (actionListener != null) {
				actionListener.onActionClick(action, position, view.getId());
			}
		}
	}

	/** Interface definition for a callback for item click notification */
	public interface ActionClickListener {
		void onActionClick(MyAction item, int position, int address);
	}

	/** Interface definition for a callback for header button click notification */
	public interface ButtonClickListener {
		void onButtonClick(int address);
	}

	@Override
	public void onBindHeader(RecyclerView.ViewHolder holder) {
		// cast holder before use
		ActionViewHolder view = (ActionViewHolder) holder;

		// populate header view
		if (view.getTitleView() != null) view.getTitleView().setText(title);
		// The header layouts differ in which of these views they contain, so absent views come
		// back null and are skipped.
		if (view.getSubtitleView() != null) view.getSubtitleView().setText(subtitle);

		// register listener to respond to button events
		if (view.getActionButton() != null) view.getActionButton().setOnClickListener(this);
	}

	/** Fills view with action items */
	@Override
	public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
		// cast holder before use
		CardViewHolder view = (CardViewHolder) holder;
		MyAction action = (MyAction) actions.get(position);

		// set flex layout parameters for flex box if available
		if (view.getCardView().getLayoutParams() instanceof FlexboxLayoutManager.LayoutParams) {
			// Item parameters have this type only under a FlexboxLayoutManager. A flex grow of 1
			// lets the cards stretch to share the remaining row width.
			FlexboxLayoutManager.LayoutParams layoutParams = (FlexboxLayoutManager.LayoutParams) view.getCardView().getLayoutParams();
			layoutParams.setFlexGrow(1.0f);
			view.getCardView().setLayoutParams(layoutParams);
		}

		// toggle switch if available
		if (view.getToggleSwitch() != null) {
			// Holders are recycled, so the tag and listener are set again on each bind, and the
			// switch is reset to unchecked rather than keeping the previous item's state.
			view.getToggleSwitch().setTag(position);
			view.getToggleSwitch().setOnClickListener(this);
			view.getToggleSwitch().setChecked(false);
		}

		// No null check here, so every item layout used must contain detailsLayout.
		view.getDetailsLayout().setTag(position);
		view.getDetailsLayout().setOnClickListener(this);

		if (view.getMenuLayout() != null) {
			view.getMenuLayout().setTag(position);
			view.getMenuLayout().setOnClickListener(this);
		}

		// set or hide icon in heading
		if (view.getIconView() != null) {
			if (showIcons) {
				// With showIcons on, the pinned flag picks the drawable: pinned shows ic_pin_on,
				// unpinned shows ic_pin_off.
				int pinIcon = action.pinned ? R.drawable.ic_pin_on : R.drawable.ic_pin_off;
				view.getIconView().setImageResource(pinIcon);
			} else {
				view.getIconView().setVisibility(View.GONE);
			}
		}

		// set name and icons
		if (showPlaceholder && action.sortKey.length() == 0) {
			// An empty sortKey gets a numbered placeholder in the header-button layout; position 0
			// is shown as 1. Locale.ROOT keeps the digits unlocalized.
			view.getNameView().setText(String.format(Locale.ROOT,
					context.getString(R.string.label_placeholder_format),
					position + 1));
		} else {
			view.getNameView().setText(action.sortKey);
		}

		view.getDescriptionView().setText(action.getType());
		view.getInfoView().setText(action.getSummary(context));

		// show icon for action
		view.getActionIcon().setImageDrawable(this.context.getResources().getDrawable(action.getKind()));

		if (whiteText) {
			// 0xFFFFFFFF is opaque white (alpha FF).
			view.getNameView().setTextColor(0xFFFFFFFF);
			view.getDescriptionView().setTextColor(0xFFFFFFFF);
			view.getInfoView().setTextColor(0xFFFFFFFF);
			view.getBackgroundView().setBackground(action.getIcon(this.context, 0));
		} else {
			// apply tint to icon
			view.getActionIcon().setColorFilter(appData.getThemeColor(), PorterDuff.Mode.MULTIPLY);
		}
	}

	/** UI controller for item layout */
	static public class CardViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Views are looked up once per holder. Views that the inflated layout lacks stay null,
		 * which is why the bind code null-checks the optional ones.
		 */
		private CardView cardView = null;
		private ImageView iconView = null;
		private LinearLayout menuLayout = null;

		private TextView nameView = null;
		private TextView descriptionView = null;
		private TextView infoView = null;
		private ImageView actionIcon = null;
		private View backgroundView = null;

		private LinearLayout detailsLayout = null;
		private Switch toggleSwitch = null;

		CardViewHolder(View card) {
			super(card);
			cardView = (CardView) card.findViewById(R.id.cardView);
			actionIcon = (ImageView) card.findViewById(R.id.actionIcon);

			nameView = (TextView) card.findViewById(R.id.scene_name);
			iconView = (ImageView) card.findViewById(R.id.sceneIcon);
			menuLayout = (LinearLayout) card.findViewById(R.id.menuLayout);

			descriptionView = (TextView) card.findViewById(R.id.scene_description);
			infoView = (TextView) card.findViewById(R.id.actionInfo);

			backgroundView = card.findViewById(R.id.background_image);

			detailsLayout = (LinearLayout) card.findViewById(R.id.detailsLayout);
			toggleSwitch = (Switch) card.findViewById(R.id.toggleSwitch);
		}

		CardView getCardView() {
			return cardView;
		}

		ImageView getIconView() {
			return iconView;
		}

		ImageView getActionIcon() {
			return actionIcon;
		}

		LinearLayout getMenuLayout() {
			return menuLayout;
		}

		TextView getNameView() {
			return nameView;
		}

		TextView getDescriptionView() {
			return descriptionView;
		}

		TextView getInfoView() {
			return infoView;
		}

		View getBackgroundView() {
			return backgroundView;
		}

		LinearLayout getDetailsLayout() {
			return detailsLayout;
		}

		Switch getToggleSwitch() {
			return toggleSwitch;
		}
	}

	/** UI controller for header layout */
	static public class ActionViewHolder extends RecyclerView.ViewHolder {
		private TextView subtitleView = null;
		private TextView titleView = null;
		private Button actionButton = null;

		/**
		 * The title text goes into the fragmentDescription view and the subtitle into
		 * fragmentTitle. The viewType argument is not used.
		 */
		public ActionViewHolder(View card, int viewType) {
			super(card);

			titleView = (TextView) card.findViewById(R.id.fragmentDescription);
			subtitleView = (TextView) card.findViewById(R.id.fragmentTitle);
			actionButton = (Button) card.findViewById(R.id.actionButton);
		}

		Button getActionButton() {
			return actionButton;
		}

		TextView getSubtitleView() {
			return subtitleView;
		}

		TextView getTitleView() {
			return titleView;
		}
	}
}
