/*
 * Renders a row header as a divider inflated from a layout that takes neither focus nor clicks.
 * Binding puts no data into it, and the view fades with the row's select level.
 */
package app.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;

import de.dravilix.all4hue.R;

public class FocuslessActionPresenter extends RowHeaderPresenter {

    private Context context;

    public FocuslessActionPresenter(Context context) {
        this.context = context;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.icondivider, parent, false);
        FocuslessViewHolder frr = new FocuslessViewHolder(view);

        // Clearing focusable and clickable keeps D-pad focus and clicks off the divider, so it
        // only separates the rows around it.
        frr.view.setFocusable(false);
        frr.view.setClickable(false);
        return frr;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        IconGuidedAction iconGuidedAction = (IconGuidedAction) ((Row) item).getHeaderItem();
        FocuslessViewHolder frr = (FocuslessViewHolder) viewHolder;

        // no additional view update neccessary
    }

    private void updateAlpha(RowHeaderPresenter.ViewHolder ivh) {
        float selectLevel = ivh.getSelectLevel();
        // The select level runs from 0 to 1, so alpha runs from 0.5 when unselected to 1.0 when
        // fully selected; a level of 0.4 gives 0.5 + 0.2 = 0.7.
        ivh.view.setAlpha(0.5f + 0.5f * selectLevel);
    }

    @Override
    protected void onSelectLevelChanged(RowHeaderPresenter.ViewHolder viewHolder) {
        updateAlpha(viewHolder);
    }

    public static class FocuslessViewHolder extends RowHeaderPresenter.ViewHolder {
        public FocuslessViewHolder(View v) {
            super(v);
        }
    }
}
