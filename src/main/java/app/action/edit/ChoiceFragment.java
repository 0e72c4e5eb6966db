/*
 * Builds the last editor page as a single-section list, and the license check in onCreateView
 * decides which section it shows. One choice is an editable text field filled from the shared
 * selection state; the other is a tag chip list. Text edits are written straight back to
 * helper.note, so every page holding the same SelectionState sees the latest note, while chip taps
 * change nothing. The page always reports itself finished and valid, whatever was entered.
 */
package app.action.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ColorChipAdapter;
import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

/**
 * Allows to enter a note.
 *
 */
public class ChoiceFragment extends ActionFragmentBase
		implements ColorChipAdapter.TagClickListener,  EditTextItemAdapter.OnTextEditListener {

	private View rootView = null;
	private MyRecyclerView recyclerView = null;
	private ColorChipAdapter singleChoiceDialog = null;
	private EditTextItemAdapter choiceDialog = null;
	/**
	 * Replaced by a fresh instance in every onCreateView, so a recreated view does not add a
	 * second section on top of the old list.
	 */
	private ItemAdapter adapter = new ItemAdapter();


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);

		// inflate view & initialize ui components
		rootView = inflater.inflate(R.layout.recyclerview, container, false);
		recyclerView = (MyRecyclerView) rootView.findViewById(R.id.my_recycler_view);

		getArguments();

		// With a supported sensor, a premium license alone unlocks the text editor; otherwise both
		// premium and licensed must hold, so a premium but unlicensed user on an unsupported
		// sensor gets the chip list.
		boolean isPremium = (helper.sensor.isSupported())
				? appData.licenseManager.isPremium()
				: appData.licenseManager.isPremium() && appData.licenseManager.isLicensed();
		adapter = new ItemAdapter();
		if (isPremium) {
			// Prefills the stored note, falling back to the sensor name while the note is empty.
			choiceDialog = new EditTextItemAdapter(context, getString(R.string.edit_note_title),
					getString(R.string.edit_note_hint), helper.note.length() > 0 ? helper.note : helper.sensor.name, 2345, R.layout.my_recycler_item);
			choiceDialog.setListener(this);
			adapter.addSection(choiceDialog);
		}
		else {
			singleChoiceDialog = new ColorChipAdapter(context, getString(R.string.tag_choice_title),
					getString(R.string.tag_choice_hint), getString(R.string.option_note_hint), 1234, R.layout.my_recycler_item);
			singleChoiceDialog.setTagListener(this);
			// Gives the chip adapter a medium grey and the app's theme colour.
			singleChoiceDialog.setColors(context.getResources().getColor(R.color.grey_medium), appData.getThemeColor());
			adapter.addSection(singleChoiceDialog);
		}

		// add as recyclerview's adapter
		int sep = getResources().getDimensionPixelOffset(R.dimen.dist_s);
		// Item spacing in pixels comes from the dist_s dimension.
		recyclerView.addItemDecoration(new SpacingDecoration(sep));
		recyclerView.setAdapter(adapter);
		setHasOptionsMenu(true);

		return rootView;
	}

	/**
	 * Chip taps arrive here but leave the selection state untouched.
	 */
	@Override
	public void onTagClicked(int listId, int position) {
		// nothing to do here
	}

	/**
	 * Each edit overwrites helper.note. adapterId and viewId are ignored because the view has only
	 * one section.
	 */
	@Override
	public void onTextEdited(int adapterId, int viewId, String text) {

		// remember
		helper.note = text;
	}


	@Override
	public boolean isFinished() {
		return true;
	}


	@Override
	public boolean isPageValid() {
		return true;
	}


	@Override
	public void onPageSelected() {
	}
}
