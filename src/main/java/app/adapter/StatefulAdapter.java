package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base class for a list with one content area that switches by load state, plus optional header
 * and footer rows. Subclasses supply the loaded count, the holders and the binding.
 */
public abstract class StatefulAdapter {

	/**
	 * Enumeration of load-states used for this adapter.
	 */
	public enum LoadState {
		LOADING,
		LOADED,
		FAILED,
		EMPTY
	}

	// The initial load-state of this adapter
	private LoadState loadState = LoadState.LOADED;

	// Various view resources
	private Integer emptyRes;
	private Integer failedRes;
	private Integer loadingRes;
	Integer headerRes;
	Integer footerRes;
	int listRes;

	/**
	 * Flag returned by {@link #isEnabled()}.
	 */
	boolean enabled = true;

	/**
	 * Defines whether a header view shall be displayed at the top of the list.
	 */
	boolean headerShown = false;

	/**
	 * Defines whether a footer view shall be displayed at the end of the list.
	 */
	boolean footerShown = false;

	/**
	 * Constructor.
	 *
	 * @param config
	 * 	Configuration options
	 */
	public StatefulAdapter(ListItemConfig config) {
		headerRes = config.headerLayout;
		footerRes = config.footerLayout;
		listRes   = config.itemLayout;
		emptyRes  = config.emptyLayout;
		failedRes = config.failedLayout;
		loadingRes= config.loadingLayout;

		// Header and footer are shown by default only when a layout was configured. setHeaderShown
		// can later change the header flag without touching headerRes.
		headerShown  = (headerRes != null);
		footerShown  = (footerRes != null);
	}

	/**
	 * Set to <code>true</code> to show the header area in the list view.
	 *
	 * @param enabled
	 */
	public final void setHeaderShown(boolean enabled) {
		// Nothing checks for a layout here. Setting true with no header layout still adds a header
		// row in getItemCount.
		headerShown = enabled;
	}

	/** Set to <code>true</code> to show the footer area in the list view. */
	public final void setFooterShown(boolean enabled) {
		footerShown = enabled;
	}

	/**
	 * Overwrite this to decide if a certain view of the list can be selected by the user.
	 *
	 * @param position
	 * 	The position of the element to pick in the list.
	 * @return
	 * 	<code>true</code> if the user is allowed to select this item.
	 */
	public boolean isSelectable(int position) {
		// By default no row can be selected; subclasses opt in per position.
		return false;
	}

	public boolean spansFullRow(int position) {
		return false;
	}

	/**
	 * Gets the resource id of the loading layout.
	 *
	 * @return
	 * 	The resource id or <code>null</code>.
	 */
	public final Integer getLoadingRes() {
		return loadingRes;
	}

	/**
	 * Creates a view-holder for the 'loading' state.
	 *
	 * @param view
	 * 	The view to show in the loading state.
	 * @return
	 * 	The newly created view-holder.
	 */
	public RecyclerView.ViewHolder createLoadingHolder(View view) {
		return new ItemAdapter.PlaceholderViewHolder(view);
	}

	/**
	 * Gets the resource id of the failed layout.
	 *
	 * @return
	 * 	The resource id or <code>null</code>.
	 */
	public final Integer getFailedRes() {
		return failedRes;
	}

	/**
	 * Creates a view-holder for the 'failed' state.
	 *
	 * @param view
	 * 	The view to show in the failed state.
	 * @return
	 * 	The newly created view-holder.
	 */
	public RecyclerView.ViewHolder createFailedHolder(View view) {
		return new ItemAdapter.PlaceholderViewHolder(view);
	}

	/**
	 * Gets the resource id of the footer layout.
	 *
	 * @return
	 * 	The resource id or <code>null</code>.
	 */
	public final Integer getFooterRes() {
		return footerRes;
	}

	/**
	 * Creates a view-holder for the 'empty' state.
	 *
	 * @param view
	 * 	The view to show in the empty state.
	 * @return
	 * 	The newly created view-holder.
	 */
	public RecyclerView.ViewHolder createEmptyHolder(View view) {
		return new ItemAdapter.PlaceholderViewHolder(view);
	}

	/**
	 * Gets the resource id of the header layout.
	 *
	 * @return
	 * 	The resource id or <code>null</code>.
	 */
	public final Integer getHeaderRes() {
		return headerRes;
	}

	/**
	 * Gets the resource id of the item layout.
	 *
	 * @return
	 * 	The resource id of the item layout.
	 */
	public final int getItemRes() {
		return listRes;
	}

	/**
	 * Gets the resource id of the empty layout.
	 *
	 * @return
	 * 	The resource id or <code>null</code>.
	 */
	public final Integer getEmptyRes() {
		return emptyRes;
	}

	/**
	 * Creates the view-holder that is bound by {@link #onBindHeader(RecyclerView.ViewHolder)}.
	 *
	 * @param view
	 * 	The view to use.
	 * @return
	 * 	The newly created view-holder.
	 */
	public abstract RecyclerView.ViewHolder createHeaderHolder(View view);

	/**
	 * Creates a view-holder for the list items that are bound by
	 * {@link #onBindLoaded(RecyclerView.ViewHolder, int)}.
	 *
	 * @param view
	 * 	The view to use in the list.
	 * @return
	 * 	The newly created view-holder.
	 */
	public abstract RecyclerView.ViewHolder createItemHolder(View view);

	/**
	 * Creates a view-holder; by default a placeholder view-holder.
	 *
	 * @param view
	 * 	The view to use.
	 * @return
	 * 	The newly created view-holder.
	 */
	public RecyclerView.ViewHolder createFooterHolder(View view) {
		return new ItemAdapter.PlaceholderViewHolder(view);
	}

	/**
	 * Gets the total number of items to display in this adapter. In the loading, failed and empty states the
	 * content counts as a single item; a shown header and a shown footer add one item each.
	 *
	 * @return
	 * 	The total number of views.
	 */
	public final int getItemCount() {
		int itemCount;

		// Loading, failed and empty each count as one placeholder row in place of the content.
		// Example: loaded with 5 items plus header and footer gives 7; loading with only a header
		// gives 2.
		switch (loadState) {
			case LOADING:
			case FAILED:
			case EMPTY:
				itemCount = 1;
				break;

			case LOADED:
				itemCount = getLoadedCount();
				break;

			default:
				// Only reached if an enum constant is added without updating this switch.
				throw new IllegalStateException("Invalid state");
		}

		if (headerShown) {
			itemCount += 1;
		}
		if (footerShown) {
			itemCount += 1;
		}

		return itemCount;
	}

	/**
	 * Gets the number of elements to display in 'loaded' state. This method is called from {@link #getItemCount()} to
	 * determine the total number of list-elements.
	 *
	 * @return
	 * 	The number of elements in the underlying data structure.
	 */
	public abstract int getLoadedCount();

	/**
	 * Gets the current load-state of this list view.
	 *
	 * @return
	 * 	The current state.
	 */
	public final LoadState getLoadState() {
		return loadState;
	}

	/**
	 * Checks the visibility flag for the footer area of this adapter.
	 *
	 * @return
	 * 	<code>true</code> if the footer area is set to be shown.
	 */
	public final boolean isFooterShown() {
		return footerShown;
	}

	/**
	 * Checks the visibility flag for the header area of this adapter.
	 *
	 * @return
	 * 	<code>true</code> if the header area is set to be shown.
	 */
	public final boolean isHeaderShown() {
		return headerShown;
	}

	/**
	 * Gets the enabled flag of this adapter.
	 *
	 * @return
	 * 	<code>true</code> if this adapter is enabled.
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Binds data onto a view-holder depending on the current load-state.
	 *
	 * @param holder
	 * 	View-Holder containing a previously created view to update with actual data.
	 * @param position
	 * 	Item-position in the list that needs to updated.
	 */
	public final void bindItem(RecyclerView.ViewHolder holder, int position) {
		// Only the content rows are dispatched here; header and footer are bound separately. The
		// position is passed on unchanged, and no header row is subtracted.
		switch (loadState) {
			case LOADING:
				onBindLoading(holder);
				break;
			case LOADED:
				onBindLoaded(holder, position);
				break;
			case FAILED:
				onBindFailed(holder);
				break;
			case EMPTY:
				onBindEmpty(holder);
				break;
			default:
				throw new IllegalStateException("Invalid state");
		}
	}

	/**
	 * Updates the content of a loaded item in the view-holder. This is the main-method where data
	 * is bound to views.
	 *
	 * @param holder
	 * 	View-Holder containing a previously created view to update with actual data.
	 * @param position
	 * 	Item-position in the list that needs to be bound to a view.
	 */
	public abstract void onBindLoaded(RecyclerView.ViewHolder holder, int position);

	/**
	 * Binds a view-holder in the 'loading' state. The default implementation is a no-op.
	 *
	 * @param holder
	 * 	View-Holder containing a previously created view to update with actual data.
	 */
	public void onBindLoading(RecyclerView.ViewHolder holder) {
	}

	/**
	 * Binds a view-holder in the 'failed' state. The default implementation is a no-op.
	 *
	 * @param holder
	 * 	View-Holder containing a previously created view to update with actual data.
	 */
	public void onBindFailed(RecyclerView.ViewHolder holder) {
	}

	/**
	 * Binds a view-holder in the 'empty' state. The default implementation is a no-op.
	 *
	 * @param holder
	 * 	View-Holder containing a previously created view to update with actual data.
	 */
	public void onBindEmpty(RecyclerView.ViewHolder holder) {
	}

	/**
	 * Binds a footer view-holder. The default implementation is a no-op.
	 *
	 * @param holder
	 * 	View-Holder containing a previously created view to update with actual data.
	 */
	public void onBindFooter(RecyclerView.ViewHolder holder) {
	}

	/**
	 * Binds data onto the view-holder created by {@link #createHeaderHolder(View)}.
	 *
	 * @param holder
	 * 	View-Holder containing a previously created view to update with actual data.
	 */
	public abstract void onBindHeader(RecyclerView.ViewHolder holder);
}
