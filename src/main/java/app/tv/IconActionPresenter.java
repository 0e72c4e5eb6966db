/*
 * Renders a row header as a title plus an icon, both read from the IconGuidedAction stored as the
 * row's header item. The view holder looks up its title and icon views once, when it is created.
 * Binding then fills those views and applies the alpha for the current select level. Later select
 * level changes update only the alpha.
 */
package app.tv;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;

import de.dravilix.all4hue.R;

public class IconActionPresenter extends RowHeaderPresenter {

    private Context context;

    public IconActionPresenter(Context context) {
        this.context = context;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.iconaction, parent, false);
        return new IconActionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // The item must be a Row whose header item is an IconGuidedAction; any other type throws
        // ClassCastException here.
        IconGuidedAction iconGuidedAction = (IconGuidedAction) ((Row) item).getHeaderItem();
        IconActionViewHolder iconViewHolder = (IconActionViewHolder) viewHolder;

        // title
        iconViewHolder.getTitleView().setText(iconGuidedAction.getName());

        // icon, tinted white
        Drawable drawable = viewHolder.view.getContext().getResources().getDrawable(iconGuidedAction.getIcon());

        iconViewHolder.getIconView().setImageDrawable(drawable);
        // setColorFilter replaces any filter left on this recycled image view by an earlier
        // binding.
        iconViewHolder.getIconView().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        // Setting alpha while binding makes the header start at the right opacity for its current
        // select level, not at whatever a previous binding left on the view.
        updateAlpha(iconViewHolder);
    }

    private void updateAlpha(RowHeaderPresenter.ViewHolder ivh) {
        float selectLevel = ivh.getSelectLevel();
        // This uses the same mapping as the divider presenter: level 0 gives half opacity and
        // level 1 gives full opacity.
        ivh.view.setAlpha(0.5f + 0.5f * selectLevel);
    }

    @Override
    protected void onSelectLevelChanged(RowHeaderPresenter.ViewHolder viewHolder) {
        updateAlpha(viewHolder);
    }

    /**
     * The title and icon views are cached here so that each bind skips the findViewById search;
     * the layout must contain both ids or the getters return null.
     */
    public static class IconActionViewHolder extends RowHeaderPresenter.ViewHolder {
        private TextView titleView = null;
        private ImageView iconView = null;

        public IconActionViewHolder(View v) {
            super(v);

            titleView = (TextView) v.findViewById(R.id.tv_title);
            iconView = (ImageView) v.findViewById(R.id.tv_icon);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public ImageView getIconView() {
            return iconView;
        }
    }
}
