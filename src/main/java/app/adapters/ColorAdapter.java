/*
 * Shows a header and one clickable swatch card for a pair of double values. In mode 0 the two
 * values are treated as x and y, turned into a color with ApiErrors.xyToColor, and the card shows
 * a fixed label. In any other mode both numbers are printed in the label and the swatch takes the
 * theme color. update swaps the mode and values, and a click on the card calls
 * ColorClickListener.onItemClick with no arguments.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import app.adapter.ListItemConfig;
import app.adapter.StatefulAdapter;
import ColorMath.ApiErrors;

/** Adapter with a header and a single color swatch for a pair of values */
public class ColorAdapter extends StatefulAdapter implements View.OnClickListener {
	/**
	 * The float literal 0f is widened to double; both values default to zero until the constructor
	 * sets them.
	 */
	private double startValue = 0f;
	private double endValue = 0f;
	private String title = "";
	private String subtitle = "";
	private Context context;
	private GlobalData appData = null;
	/**
	 * Only 0 is tested: 0 selects the xy color swatch, and every other value selects the text
	 * label with the theme color.
	 */
	private int mode = 0;
	private ColorClickListener listener = null;

	/** Constructor for color viewer */
	public ColorAdapter(Context context, String description, String title, int mode, double startValue, double endValue) {
		super(new ListItemConfig.Builder(R.layout.list_item_swatch)
				.setHeaderLayout(R.layout.fragment_header)
				.build());
		this.context = context;
		appData = (GlobalData) context.getApplicationContext();

		this.title = title;
		this.subtitle = description;

		this.startValue = startValue;
		this.endValue = endValue;
		this.mode = mode;

		// The header layout fragment_header is shown above the single swatch item.
		setHeaderShown(true);
	}

	// Needed by base class -------

	@Override
	public boolean isSelectable(int size) {
		return true;
	}

	/** Updates mode and values */
	public void update(int mode, double startValue, double endValue) {
		// Only the fields change; the swatch shows the new values the next time it is bound.
		this.startValue = startValue;
		this.endValue = endValue;
		this.mode = mode;
	}

	/**
	 * Assigns listener interface defined below.
	 */
	public void setListener(ColorClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getLoadedCount() {
		// The list always holds exactly one swatch, whatever the mode or values.
		return 1;
	}

	public RecyclerView.ViewHolder createHeaderHolder(View view) {
		return new ColorViewHolder(view);
	}

	public RecyclerView.ViewHolder createItemHolder(View view) {
		return new SwatchViewHolder(view);
	}

	// Define listener action or propagate
	@Override
	public void onClick(View view) {
		// The position tag set on the card is not read; every click reports the same event with no
		// data.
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
		// An empty subtitle hides the whole container. A null description passed to the
		// constructor would throw here when length() is called.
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
		SwatchViewHolder view = (SwatchViewHolder) holder;
		view.cardView.setTag(position);
		view.cardView.setOnClickListener(this);

		// use mode to change appearance
		if (mode == 0) {
			// Both doubles are narrowed to float, so x=0.5 and y=0.4 become {0.5f, 0.4f}. An empty
			// string is passed as the second argument.
			float[] xy = new float[]{(float) startValue, (float) endValue};
			int color = ApiErrors.xyToColor(xy, "");
			view.swatchView.setBackgroundColor(color);
			view.labelView.setText(context.getString(R.string.label_hex_color));
		} else {
			// String.format uses the device's default locale, so the decimal separator of the two
			// values follows the user's locale.
			view.labelView.setText(String.format(context.getString(R.string.label_xy_color), startValue, endValue));
			// set themed color
			view.swatchView.setBackgroundColor(appData.getThemeColor());
		}
	}

	/**
	 * Interface definition for a callback for item click notification.
	 */
	public interface ColorClickListener {
		void onItemClick();
	}

	/** UI controller for item layout */
	static public class SwatchViewHolder extends RecyclerView.ViewHolder {
		public CardView cardView = null;
		public View swatchView = null;
		public TextView labelView = null;

		/**
		 * The item holder's fields are public and are read directly by onBindLoaded, without
		 * getters.
		 */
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
			// Unlike the header holder in the action list adapter, the title goes to fragmentTitle
			// and the subtitle to fragmentDescription.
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
