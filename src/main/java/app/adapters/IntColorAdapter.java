package app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import d2.LightInfo;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import app.adapter.ListItemConfig;
import app.adapter.StatefulAdapter;

/** Adapter with a header and a single color swatch for an integer value */
public class IntColorAdapter extends StatefulAdapter implements View.OnClickListener {
	/**
	 * Passed to LightInfo.kelvinToRgb in mode 0; printed in the label in other modes.
	 */
	private int value = 0;
	private String title = "";
	private String subtitle = "";
	private Context context;
	private GlobalData appData = null;
	private int mode = 0;
	private IntColorClickListener listener = null;

	/** Constructor for color viewer */
	public IntColorAdapter(Context context, String description, String title, int mode, int value) {
		super(new ListItemConfig.Builder(R.layout.list_item_swatch)
				.setHeaderLayout(R.layout.fragment_header)
				.build());
		this.context = context;
		// The application object must be a GlobalData, or this cast throws.
		appData = (GlobalData) context.getApplicationContext();

		this.title = title;
		this.value = value;
		this.mode = mode;
		this.subtitle = description;

		setHeaderShown(true);
	}

	// Needed by base class -------

	@Override
	public boolean isSelectable(int size) {
		return true;
	}

	/** Updates mode and value */
	public void update(int mode, int value) {
		// Takes effect on the next bind of the item; nothing is refreshed here.
		this.value = value;
		this.mode = mode;
	}

	/** Assigns listener interface defined below */
	public void setListener(IntColorClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getLoadedCount() {
		return 1;
	}

	@Override
	public RecyclerView.ViewHolder createHeaderHolder(View view) {
		return new ColorViewHolder(view);
	}

	@Override
	public RecyclerView.ViewHolder createItemHolder(View view) {
		return new SwatchViewHolder(view);
	}

	// Define listener action or propagate
	@Override
	public void onClick(View view) {
		// Any card click reports without a position, since there is only one item.
		if (listener != null) {
			listener.onItemClick();
		}
	}

	/** Fills header view with title and subtitle */
	@Override
	public void onBindHeader(RecyclerView.ViewHolder holder) {
		// cast holder before use
		ColorViewHolder view = (ColorViewHolder) holder;
		view.getTitleView().setText(title);
		// An empty subtitle hides the container. A non-empty one shows it again, since headers are
		// recycled.
		if (subtitle.length() == 0) {
			view.getContainerLayout().setVisibility(View.GONE);
		} else {
			view.getContainerLayout().setVisibility(View.VISIBLE);
			view.getSubtitleView().setText(subtitle);
		}
	}

	/** Fills item view with color values */
	@Override
	public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
		// cast holder before use
		final SwatchViewHolder view = (SwatchViewHolder) holder;
		view.cardView.setTag(position);
		view.cardView.setOnClickListener(this);

		// use mode to change appearance
		if (mode == 0) {
			// The swatch color is computed from the value, while the label stays a fixed string.
			int color = LightInfo.kelvinToRgb(value);
			view.swatchView.setBackgroundColor(color);
			view.labelView.setText(context.getString(R.string.label_temperature_color));
		} else {
			// Other modes print the value and fall back to the theme color.
			view.labelView.setText(String.format(context.getString(R.string.label_kelvin_color), value));
			// set themed color
			view.swatchView.setBackgroundColor(appData.getThemeColor());
		}
	}

	/**
	 * Interface definition for a callback for item click notification.
	 */
	public interface IntColorClickListener {
		void onItemClick();
	}

	/** UI controller for item layout */
	static public class SwatchViewHolder extends RecyclerView.ViewHolder {
		public CardView cardView = null;
		public View swatchView = null;
		public TextView labelView = null;

		SwatchViewHolder(View view) {
			super(view);
			cardView = (CardView) view.findViewById(R.id.cardView);
			swatchView = view.findViewById(R.id.background_image);
			labelView = (TextView) view.findViewById(R.id.textSwatch);
		}
	}

	/** UI controller for header layout */
	static public class ColorViewHolder extends RecyclerView.ViewHolder {
		private TextView titleView = null;
		private TextView subtitleView = null;
		private LinearLayout containerLayout = null;

		public ColorViewHolder(View card) {
			super(card);
			titleView = (TextView) card.findViewById(R.id.fragmentTitle);
			subtitleView = (TextView) card.findViewById(R.id.fragmentDescription);
			containerLayout = (LinearLayout) card.findViewById(R.id.container);
		}

		LinearLayout getContainerLayout() {
			return containerLayout;
		}

		TextView getSubtitleView() {
			return subtitleView;
		}

		TextView getTitleView() {
			return titleView;
		}
	}
}
