package app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.hue.ui.AppUtils;

import de.dravilix.all4hue.R;

import app.adapter.ListItemConfig;
import app.adapter.StatefulAdapter;

/**
 * Adapter with a header and a single seek bar item.
 * The header description is hidden when it is empty.
 */
public class SeekBarAdapter extends StatefulAdapter implements View.OnClickListener {
	private Context context = null;
	private SeekBarListener listener = null;

	/**
	 * 1-based. The seek bar shows value - 1 as progress and adds 1 back on user input.
	 */
	private int value;
	/**
	 * Selects the label format: 0 off, 1 on, 2 dim.
	 */
	private int mode;
	private int adapterId;
	private String label = "";
	private String title = "";
	private String description = "";

	/** Construct adapter */
	public SeekBarAdapter(Context context, String description, String title, int value, int mode, int adapterId) {
		super(new ListItemConfig.Builder(R.layout.list_item_slider)
				.setHeaderLayout(R.layout.fragment_header)
				.build());
		this.context = context;
		this.adapterId = adapterId;
		this.title = title;
		this.value = value;
		this.mode = mode;
		this.description = description;

		updateLabel();
		setHeaderShown(true);
	}

	/** Prepare label for seek bar; unknown modes keep the previous label */
	private void updateLabel() {
		int percent = AppUtils.toBrightnessPercent(value);
		switch (mode) {
			case 0:
				label = String.format(context.getString(R.string.label_format_off), percent);
				break;
			case 1:
				label = String.format(context.getString(R.string.label_format_on), percent);
				break;
			case 2:
				label = String.format(context.getString(R.string.label_format_dim), percent);
				break;
		}
	}

	// Needed by base class -------

	@Override
	public boolean isSelectable(int size) {
		return true;
	}

	/** Updates mode and value and refreshes the label */
	public void update(int mode, int value) {
		this.mode = mode;
		this.value = value;
		updateLabel();
	}

	/** Assigns listener for seek bar changes */
	public void setListener(SeekBarListener listener) {
		this.listener = listener;
	}

	@Override
	public int getLoadedCount() {
		// Exactly one item: the slider.
		return 1;
	}

	@Override
	public RecyclerView.ViewHolder createHeaderHolder(View view) {
		return new TextViewHolder(view);
	}

	@Override
	public RecyclerView.ViewHolder createItemHolder(View view) {
		return new SeekBarViewHolder(view);
	}

	@Override
	public void onClick(View view) {
		view.getId();
	}

	@Override
	public void onBindHeader(RecyclerView.ViewHolder holder) {
		// cast holder before use
		final TextViewHolder view = (TextViewHolder) holder;
		view.getTitleView().setText(title);
		// An empty description hides the container. Otherwise it is made visible again, since a
		// recycled header may have been hidden.
		if (description.length() == 0) {
			view.getContainerLayout().setVisibility(View.GONE);
		} else {
			view.getContainerLayout().setVisibility(View.VISIBLE);
			view.getDescriptionView().setText(description);
		}
	}

	// Define listener action or propagate
	@Override
	public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
		// cast holder before use
		final SeekBarViewHolder view = (SeekBarViewHolder) holder;
		view.getLabelView().setText(label);
		view.getSeekBar().setProgress(value - 1);

		// The listener is replaced on every bind, so it writes to the label of the holder
		// currently bound.
		view.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
				// setProgress during binding reports fromUser as false. Ignoring it keeps binding
				// from changing the value or notifying the listener.
				if (!fromUser) return;

				// store updated value in adapter instance
				SeekBarAdapter.this.value = value + 1;
				// Progress p is stored as p + 1, so 49 becomes 50, before the label is rebuilt.
				updateLabel();
				view.getLabelView().setText(label);
				// Reports the constructor's adapterId, the seek bar id and the 1-based value.
				if (listener != null) listener.onValueChanged(adapterId, R.id.seekbar, SeekBarAdapter.this.value);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Do nothing
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Do nothing
			}
		});
	}

	/** Interface definition for a callback for value-change notification */
	public interface SeekBarListener {
		void onValueChanged(int adapterId, int viewId, int value);
	}

	/** UI controller for header layout */
	static public class TextViewHolder extends RecyclerView.ViewHolder {
		private TextView titleView = null;
		private TextView descriptionView = null;
		private LinearLayout containerLayout = null;

		public TextViewHolder(View card) {
			super(card);

			titleView = (TextView) card.findViewById(R.id.fragmentTitle);
			descriptionView = (TextView) card.findViewById(R.id.fragmentDescription);
			containerLayout = (LinearLayout) card.findViewById(R.id.container);
		}

		LinearLayout getContainerLayout() {
			return containerLayout;
		}

		TextView getTitleView() {
			return titleView;
		}

		TextView getDescriptionView() {
			return descriptionView;
		}
	}

	/** UI controller for item layout */
	static public class SeekBarViewHolder extends RecyclerView.ViewHolder {
		private TextView labelView = null;
		private SeekBar seekBar = null;

		public SeekBarViewHolder(View card) {
			super(card);
			labelView = (TextView) card.findViewById(R.id.label);
			seekBar = (SeekBar) card.findViewById(R.id.seekbar);
		}

		TextView getLabelView() {
			return labelView;
		}

		SeekBar getSeekBar() {
			return seekBar;
		}
	}

}
