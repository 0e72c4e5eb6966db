package app.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

/**
 * Shows a single action item that responds to taps.
 */
public class ActionItemAdapter extends StatefulAdapter implements View.OnClickListener {

	// The app's global extended data
	private GlobalData appData = null;

	// The callback listener
	private OnActionClickListener listener = null;

	/**
	 * View-Holder class for the text items
	 */
	public static class TextViewHolder extends RecyclerView.ViewHolder {

		// UI elements
		private TextView	  titleView	 = null;
		private TextView	  subtitleView = null;
		private LinearLayout container	 = null;

		/**
		 * Constructor
		 *
		 * @param v The view for the holder
		 */
		public TextViewHolder(View v) {
			super(v);
			titleView = v.findViewById(R.id.header_title);
			subtitleView = v.findViewById(R.id.header_subtitle);
			container = v.findViewById(R.id.header_container);
		}
	}

	/**
	 * View-Holder class for the action item
	 */
	public static class ActionViewHolder extends RecyclerView.ViewHolder {

		// UI elements
		private TextView titleView = null;
		private TextView subtitleView = null;
		private ImageView  iconView = null;
		private CardView  cardView = null;

		/**
		 * Constructor
		 *
		 * @param v The view for the holder
		 */
		public ActionViewHolder(View v) {
			super(v);
			titleView = v.findViewById(R.id.item_title);
			subtitleView = v.findViewById(R.id.item_subtitle);
			iconView = v.findViewById(R.id.item_icon);
			cardView = v.findViewById(R.id.item_card);
		}
	}

	/**
	 * Defines a callback-listener interface
	 */
	public interface OnActionClickListener {
		/**
		 * Fired when an action is clicked.
		 */
		void onActionClick();
	}

	// Content elements
	private String footer   = "";
	private String header   = "";
	private String title	= "";
	private String subtitle = "";
	private int	   iconRes	= 0;
	private Context context;

	/**
	 * Folded constructor
	 *
	 * @param context      The application context
	 * @param footer	   Footer-Text
	 * @param header	 Title-Text
	 * @param title		   Label-Text
	 * @param subtitle     Secondary Label-Text
	 * @param iconRes	   Resource id for the icon to display
	 */
	public ActionItemAdapter(Context context, String footer, String header, String title, String subtitle, int iconRes) {
		// The item row is card_row_action_item. Configuring a header layout already turns the
		// header on, and setHeaderShown(true) below repeats that.
		super(new ListItemConfig.Builder(R.layout.card_row_action_item)
				.setHeaderLayout(R.layout.list_item_header)
				.build());

		// The application object must be a GlobalData, or the cast below throws
		// ClassCastException.
		this.context = context;

		// Store the application context
		appData = (GlobalData) context.getApplicationContext();

		// and store those content values for later use
		this.footer = footer;
		this.header = header;
		this.title = title;
		this.subtitle = subtitle;
		this.iconRes = iconRes;

		setHeaderShown(true);
	}

	/**
	 * Folded constructor with header layout
	 *
	 * @param context      The application context
	 * @param footer	   Footer-Text
	 * @param header	 Title-Text
	 * @param title		   Label-Text
	 * @param subtitle     Secondary Label-Text
	 * @param iconRes	   Resource id for the icon to display
	 * @param headerLayout Resource id for the header layout.
	 */
	public ActionItemAdapter(Context context, String footer, String header, String title, String subtitle, int iconRes, int headerLayout) {
		// Same as the first constructor, except that the given id becomes the header layout.
		super(new ListItemConfig.Builder(R.layout.card_row_action_item)
				.setHeaderLayout(headerLayout)
				.build());

		this.context = context;

		// Store the application context
		appData = (GlobalData) context.getApplicationContext();

		// and store those content values for later use
		this.footer = footer;
		this.header = header;
		this.title = title;
		this.subtitle = subtitle;
		this.iconRes = iconRes;

		setHeaderShown(true);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public boolean isSelectable(int position) {
		return true;
	}

	/**
	 * Changes the action details that are displayed.
	 *
	 * @param title    The main title description.
	 * @param subtitle The detailed description.
	 * @param iconRes  Resource id for the icon.
	 */
	public void updateContent(String title, String subtitle, int iconRes) {
		// This only replaces the stored values. The row shows them after it is bound again.
		this.title = title;
		this.subtitle = subtitle;
		this.iconRes = iconRes;
	}

	/**
	 * Sets the callback-listener to use with this adapter.
	 *
	 * @param listener The listener to use.
	 */
	public void setListener(OnActionClickListener listener) {
		this.listener = listener;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public int getLoadedCount() {
		// There is always exactly one action row.
		return 1;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public RecyclerView.ViewHolder createHeaderHolder(View v) {
		return new TextViewHolder(v);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public RecyclerView.ViewHolder createItemHolder(View v) {
		return new ActionViewHolder(v);
	}

	/**
	 * Called when a view has been clicked.
	 *
	 * @param v The view that was clicked.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Only the card gets this listener in onBindLoaded, and clicks on other ids are ignored.
		if (id == R.id.item_card) {
			if((listener != null)) {
				listener.onActionClick();
			}
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void onBindHeader(RecyclerView.ViewHolder view) {

		// The header row is bound here with the header holder. Passing any other holder type
		// fails this cast.
		TextViewHolder holder = (TextViewHolder) view;
		holder.titleView.setText(this.header);

		// A null footer throws NullPointerException here. An empty footer hides the whole subtitle
		// container.
		if (footer.length() == 0) {
			holder.container.setVisibility(View.GONE);
		}
		else {
			holder.container.setVisibility(View.VISIBLE);
			holder.subtitleView.setText(this.footer);
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void onBindLoaded(RecyclerView.ViewHolder view, int position) {

		ActionViewHolder holder = (ActionViewHolder) view;

		holder.titleView.setText(this.title);
		holder.subtitleView.setText(this.subtitle);
		holder.iconView.setImageResource(iconRes);
		// MULTIPLY tints the icon with the app icon color. The filter is set on every bind, so a
		// recycled holder never keeps an earlier tint.
		holder.iconView.setColorFilter(appData.getThemeColor(), PorterDuff.Mode.MULTIPLY);
		// The adapter itself handles the click and tells rows apart by the card id.
		holder.cardView.setOnClickListener(this);
	}

}
