package app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;

/**
 * Shows a single text input item.
 */
public class EditTextItemAdapter extends StatefulAdapter implements View.OnClickListener,
																	TextWatcher
{

	/**
	 * View-Holder class for the text items
	 */
	public static class TitleViewHolder extends RecyclerView.ViewHolder {

		// UI elements
		private TextView	  titleView	 = null;
		private TextView	  subtitleView = null;
		private LinearLayout container	= null;

		/**
		 * Constructor
		 *
		 * @param v The view for the holder
		 */
		public TitleViewHolder(View v) {
			super(v);
			titleView = v.findViewById(R.id.header_title);
			subtitleView = v.findViewById(R.id.header_subtitle);
			container = v.findViewById(R.id.header_container);
		}
	}

	/**
	 * View-Holder class for the edit text item
	 */
	public static class EditTextViewHolder extends RecyclerView.ViewHolder {

		// UI elements
		private EditText  editText  = null;

		/**
		 * Constructor
		 *
		 * @param v The view for the holder
		 */
		public EditTextViewHolder(View v) {
			super(v);
			editText = v.findViewById(R.id.item_edittext);
		}
	}

	/**
	 * Interface to receive an event from this item adapter.
	 */
	public interface OnTextEditListener {
		/**
		 * Fired when an edit text changed.
		 *
		 * @param adapterId	The id given to the adapter's constructor.
		 * @param viewId		The ID of the edittext control.
		 * @param text		The current text.
		 */
		void onTextEdited(int adapterId, int viewId, String text);
	}


	// The application-context
	private Context context = null;

	// The title-text
	private String title = "";

	// The sub-title text
	private String subtitle = "";

	// The edittext
	private String text = "";

	// The id reported back to the listener
	private int adapterId = 0;

	// The callback listener
	private OnTextEditListener listener = null;

	// Enabled state of the edittext
	private boolean enabled = true;

	/**
	 * Constructor
	 *
	 * @param context      The application context
	 */
	public EditTextItemAdapter(Context context, String subtitle, String title, String text, int adapterId) {
		super(new ListItemConfig.Builder(R.layout.card_row_edittext_item)
				.setHeaderLayout(R.layout.list_item_header)
				.build());

		this.context = context;

		this.adapterId = adapterId;

		this.title = title;
		this.subtitle = subtitle;
		this.text = text;

		setHeaderShown(true);
	}

	/**
	 * Folded constructor
	 *
	 * @param context      The application context
	 */
	public EditTextItemAdapter(Context context, String subtitle, String title, String text, int adapterId, int headerId) {
		super(new ListItemConfig.Builder(R.layout.card_row_edittext_item)
				.setHeaderLayout(headerId)
				.build());

		this.context = context;

		this.adapterId = adapterId;

		this.title = title;
		this.subtitle = subtitle;
		this.text = text;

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
	 * Changes the text to display.
	 *
	 * @param	text		The new text to use.
	 */
	public void setText(String text) {
		// Only the stored text changes here. The field shows it after the next bind.
		this.text = text;
	}

	/**
	 * Sets the callback-listener to use with this adapter.
	 *
	 * @param listener		The listener to use.
	 */
	public void setListener(OnTextEditListener listener) {
		// Registering a listener also enables the field again.
		this.enabled = true;
		this.listener = listener;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public int getLoadedCount() {
		return 1;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public RecyclerView.ViewHolder createHeaderHolder(View v) {
		return new TitleViewHolder(v);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public RecyclerView.ViewHolder createItemHolder(View v) {
		return new EditTextViewHolder(v);
	}

	/**
	 * Called when a view has been clicked.
	 *
	 * @param	v   		The view that was clicked.
	 */
	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Gets called from the EditText before the text is changed.
	 *
	 * @param s		The text before the change.
	 * @param start	The position of the first changed character.
	 * @param count	The number of characters that will be replaced.
	 * @param after	The length of the new text.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Gets called from the EditText when the text is being changed.
	 *
	 * @param s		The text after the change.
	 * @param start	The position of the first changed character.
	 * @param before	The length of the replaced text.
	 * @param count	The length of the new text.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Gets called from the EditText when the text was changed.
	 *
	 * @param s		The text after the change.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Keeps the stored text in step with the field, so a rebind restores what the user typed
		// instead of the initial text.
		text = s.toString();

		if (listener != null) {
			// Every change is reported, including empty text, and the id is always item_edittext.
			listener.onTextEdited(this.adapterId, R.id.item_edittext, s.toString());
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void onBindHeader(RecyclerView.ViewHolder view) {
		TitleViewHolder holder = (TitleViewHolder) view;

		if (holder.titleView != null) {
			holder.titleView.setText(this.title);
		}

		// A null subtitle throws NullPointerException here. An empty one hides the container.
		// Unlike titleView, container is not null-checked.
		if (this.subtitle.length() == 0) {
			holder.container.setVisibility(View.GONE);
		} else {
			holder.container.setVisibility(View.VISIBLE);
			holder.subtitleView.setText(this.subtitle);
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void onBindLoaded(RecyclerView.ViewHolder view, int position) {
		EditTextViewHolder holder = (EditTextViewHolder) view;

		// The text is set before the watcher is added, so the first bind does not report the
		// initial text as an edit.
		Object oldWatcher = holder.editText.getTag(R.id.item_edittext);
		if (oldWatcher instanceof TextWatcher) {
			holder.editText.removeTextChangedListener((TextWatcher) oldWatcher);
		}
		holder.editText.setText(this.text);
		holder.editText.addTextChangedListener(this);
		holder.editText.setTag(R.id.item_edittext, this);
		holder.editText.setEnabled(enabled);
	}

}
