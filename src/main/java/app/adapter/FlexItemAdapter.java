package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

import app.hue.ui.ColorOption;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows list items in a flexible list layout.
 */
public class FlexItemAdapter extends StatefulAdapter {

	// The app's global extended data
	private GlobalData appData = null;

	// The callback listener
	private OnFlexItemClickListener  listener = null;

	/**
	 * View-Holder class for the icon items.
	 */
	public static class IconViewHolder extends RecyclerView.ViewHolder {

		// UI elements
		private TextView  titleView    = null;
		private TextView  subtitleView = null;
		private ImageView iconView     = null;

		/**
		 * Constructor.
		 *
		 * @param v The view to create the ViewHolder for.
		 */
		public IconViewHolder(View v) {
			super(v);

			titleView = v.findViewById(R.id.header_title);
			subtitleView = v.findViewById(R.id.header_text);
			iconView = v.findViewById(R.id.header_icon);
		}
	}

	/**
	 * View-Holder class for the card items.
	 */
	public static class CardViewHolder extends RecyclerView.ViewHolder {

		// UI elements
		private CardView      cardView  = null;
		private View 		  divider	= null;
		private TextView      labelView = null;
		private ImageView     iconView  = null;
		private LinearLayout  container = null;

		/**
		 * Constructor.
		 *
		 * @param v The view to create the ViewHolder for.
		 */
		public CardViewHolder(View v) {
			super(v);

			cardView = v.findViewById(R.id.item_card);
			divider = v.findViewById(R.id.item_divider);
			labelView = v.findViewById(R.id.item_label);
			iconView = v.findViewById(R.id.item_label_icon);
			container = v.findViewById(R.id.item_label_container);
		}
	}

	/**
	 * Defines a callback-listener interface
	 */
	public interface OnFlexItemClickListener {
		/**
		 * Fired when an item is clicked.
		 *
		 */
		void onItemClick(ColorOption option, int position, int subPos, int[] boundingRect, int groupId);
	}

	private List                     items			= new ArrayList();
	private String          title	= "";
	private String          subtitle	= "";
	private int             iconRes	= 0;
	private int groupId = 0;
	private boolean       iconHidden = false;
	private Context context;

	/**
	 * Constructor
	 *
	 * @param context      The application context
	 * @param items		   The list of ColorOption objects
	 */
	public FlexItemAdapter(Context context, List items) {
		super(new ListItemConfig.Builder(R.layout.card_row_icon_item)
				.setHeaderLayout(R.layout.card_row_text_item)
				.build());

		this.context = context;

		// Store the application context
		appData = (GlobalData) context.getApplicationContext();

		// and store the list items for later use
		this.items.clear();
		this.items.addAll(items);

		// The header is off by default even though a header layout is configured.
		setHeaderShown(false);
	}

	/**
	 * Constructor with item layout
	 *
	 * @param context      The application context
	 * @param items		   The list of ColorOption objects
	 * @param itemLayout   Resource id for the item layout
	 */
	public FlexItemAdapter(Context context, List items, int itemLayout) {
		// The third parameter sets the item row layout, and the header layout stays fixed.
		super(new ListItemConfig.Builder(itemLayout)
				.setHeaderLayout(R.layout.card_row_text_item)
				.build());

		this.context = context;

		// Store the application context
		appData = (GlobalData) context.getApplicationContext();

		// and store the list items for later use
		this.items.clear();
		this.items.addAll(items);

		setHeaderShown(false);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public boolean isSelectable(int position) {
		return (items.size() == 1);
	}

	/**
	 * Sets the callback-listener to use with this adapter.
	 *
	 * @param listener     The listener to use.
	 */
	public void setListener(OnFlexItemClickListener listener) {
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
	public RecyclerView.ViewHolder createHeaderHolder(View view) {
		return new IconViewHolder(view);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public RecyclerView.ViewHolder createItemHolder(View view) {
		return new CardViewHolder(view);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void onBindHeader(RecyclerView.ViewHolder view) {
		IconViewHolder holder = (IconViewHolder) view;

		// The header is text-only when title and subtitle are non-empty and no icon id above 0 is
		// given. Otherwise it shows the title plus the icon.
		if (title.length() > 0 && subtitle.length() > 0 &&
			iconRes <= 0) {
			holder.titleView.setText(title);
			holder.subtitleView.setText(subtitle);
		} else {
			holder.titleView.setText(title);
			holder.iconView.setImageResource(iconRes);
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void onBindLoaded(RecyclerView.ViewHolder h, int position) {
		CardViewHolder holder = (CardViewHolder) h;
		ColorOption option = (ColorOption) this.items.get(position);

		// Flex parameters are changed only under a FlexboxLayoutManager, and other layout
		// managers' params are left as they are.
		if (holder.cardView.getLayoutParams() instanceof FlexboxLayoutManager.LayoutParams) {
			FlexboxLayoutManager.LayoutParams layoutParams = (FlexboxLayoutManager.LayoutParams) holder.cardView.getLayoutParams();
			layoutParams.setFlexGrow(1f);
			holder.cardView.setLayoutParams(layoutParams);
		}

		holder.container.setTag(position);
		// A new listener is created on every bind and captures this bind's option and position.
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// boundingRect holds the screen left and top, then width and height. Example:
					// a 120x48 view at (30, 400) gives {30, 400, 120, 48}.
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					int[] boundingRect = new int[4];
					boundingRect[0] = location[0];
					boundingRect[1] = location[1];
					boundingRect[2] = v.getWidth();
					boundingRect[3] = v.getHeight();

					// The clicked view's id is passed in the subPos slot.
					listener.onItemClick(option, position, v.getId(), boundingRect, groupId);
				}
			}
		});

		holder.divider.setTag(position);
		// A new background drawable is built from the option on every bind.
		holder.divider.setBackgroundDrawable(option.createDrawable(appData));
		holder.labelView.setText(option.getLabel());

		if (iconHidden) {
			holder.iconView.setVisibility(View.GONE);
		} else {
			holder.iconView.setVisibility(View.VISIBLE);
			// The option's primary value is used as a drawable resource id.
			holder.iconView.setImageResource(option.getPrimaryValue());
		}
	}

}
