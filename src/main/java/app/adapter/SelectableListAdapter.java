package app.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.hue.ui.AppInfo;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists AppInfo entries, each with a checkbox. Clicks are reported with the item's position, read
 * back from the card's tag.
 */
public class SelectableListAdapter extends StatefulAdapter implements View.OnClickListener {

	/**
	 * Defines a holder for label-only views.
	 */
	public static class LabelViewHolder extends RecyclerView.ViewHolder {

		// UI elements
		private TextView titleView = null;
		private TextView subtitleView = null;
		private LinearLayout container = null;

		/**
		 * Constructor
		 *
		 * @param v The view to display.
		 */
		public LabelViewHolder(View v) {
			super(v);
			titleView = v.findViewById(R.id.header_title);
			subtitleView = v.findViewById(R.id.header_subtitle);
			container = v.findViewById(R.id.header_container);
		}
	}


	/**
	 * Defines a holder for basic list items.
	 */
	public static class ItemViewHolder extends RecyclerView.ViewHolder {

		// UI elements
		ImageView iconView = null;
		ImageView checkView = null;
		TextView  titleView = null;
		TextView  subtitleView = null;
		CardView  cardView = null;

		/**
		 * Constructor
		 *
		 * @param v The view to display.
		 */
		public ItemViewHolder(View v) {
			super(v);
			cardView = v.findViewById(R.id.item_card);
			titleView = v.findViewById(R.id.item_title);
			subtitleView = v.findViewById(R.id.item_subtitle);
			iconView = v.findViewById(R.id.item_icon);
			checkView = v.findViewById(R.id.item_check);
		}
	}


	/**
	 * Defines an item-listener interface to respond to click events.
	 */
	public interface OnItemActionListener {
		/**
		 * Called when an item was clicked in the underlying adapter.
		 *
		 * @param info     The item that was clicked.
		 * @param position The index of this item.
		 * @param id       The id of the clicked view.
		 */
		void onItemAction(AppInfo info, int position, int id);
	}


	// Used data elements
	private List		  items	   = new ArrayList();
	private GlobalData	  appData  = null;
	private OnItemActionListener listener = null;
	private Context context;
	// The descriptive texts
	private String		  header   = "";
	private String		  footer   = "";

	/**
	 * Folded constructor
	 *
	 * @param context       The application-context.
	 * @param	items       The list with AppInfo objects for the entries.
	 * @param footer        The detailed description.
	 * @param header      The header description.
	 */
	public SelectableListAdapter(Context context, List items, String footer, String header) {
		// A header layout is configured, but the header is switched off below, so by default only
		// the items are counted.
		super(new ListItemConfig.Builder(R.layout.card_row_select_item)
				.setHeaderLayout(R.layout.list_item_header)
				.build());

		this.header = header;
		this.context = context;

		// Get the application context
		appData = (GlobalData) context.getApplicationContext();

		// Set the descriptive texts
		this.footer = footer;

		// Add the used AppInfo items to our list
		this.items.clear();
		// Copies the entries into this adapter's own list, so later changes to the caller's list
		// are not seen. A null list throws NullPointerException.
		this.items.addAll(items);

		setHeaderShown(false);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public boolean isSelectable(int position) {
		// Rows are selectable only when exactly one entry exists, whatever the position.
		return (items.size() == 1);
	}

	/**
	 * Set a new list of items to display.
	 *
	 * @param items
	 * 	A list of AppInfo items.
	 */
	public void setItems(List items) {
		// Only the stored list changes here. Rows show the new entries after they are bound again.
		this.items.clear();
		this.items.addAll(items);
	}

	/**
	 * Set the callback-listener that is fired when an item is clicked by the user.
	 *
	 * @param listener
	 * 	The listener to use.
	 */
	public void setListener(OnItemActionListener listener) {
		this.listener = listener;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public int getLoadedCount() {
		return items.size();
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public RecyclerView.ViewHolder createHeaderHolder(View v) {
		return new LabelViewHolder(v);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public RecyclerView.ViewHolder createItemHolder(View v) {
		return new ItemViewHolder(v);
	}

	/**
	 * Fired when an item card was clicked.
	 *
	 * @param v The view that was clicked.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The tag holds the position stored in onBindLoaded. It must still index the current
		// items, or get throws IndexOutOfBoundsException.
		int position = (int) v.getTag();
		AppInfo info = (AppInfo) items.get(position);

		if (listener != null) {
			listener.onItemAction(info, position, id);
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void onBindHeader(RecyclerView.ViewHolder view) {
		LabelViewHolder holder = (LabelViewHolder) view;

		if (holder.titleView != null) {
			// An empty header hides the title view instead of showing blank text.
			if (header.length() == 0) {
				holder.titleView.setVisibility(View.GONE);
			} else {
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(header);
			}
		}

		if ((holder.subtitleView != null) && (holder.container != null)) {
			if (footer.length() == 0) {
				holder.container.setVisibility(View.GONE);
			} else {
				holder.container.setVisibility(View.VISIBLE);
				holder.subtitleView.setText(footer);
			}
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void onBindLoaded(RecyclerView.ViewHolder view, int position) {
		ItemViewHolder holder	= (ItemViewHolder) view;
		AppInfo info = (AppInfo) items.get(position);

		// update card view
		holder.cardView.setTag(position);
		holder.cardView.setOnClickListener(this);

		// update text views
		holder.titleView.setText(info.getLabel());
		holder.subtitleView.setText(info.getPackageName());

		// Set proper images for various views
		if (info.selected) {
			holder.checkView.setImageResource(R.drawable.ic_svg_edit_checkbox_on);
		} else {
			holder.checkView.setImageResource(R.drawable.ic_svg_edit_checkbox_off);
		}

		holder.checkView.setColorFilter(appData.getThemeColor(), PorterDuff.Mode.MULTIPLY);
		holder.iconView.setImageBitmap(info.getIcon());
	}

}
