package app.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.U_2;
import androidx.leanback.widget.a0_2;
import androidx.leanback.widget.c0_2;

import de.dravilix.all4hue.R;

/**
 * Presenter for the icondivider layout. Its view never takes focus or clicks.
 */
public class FocuslessActionPresenter extends c0_2 {

    private Context context;

    public FocuslessActionPresenter(Context context) {
        this.context = context;
    }

    @Override
    public U_2.a_2 e(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.icondivider, parent, false);
        FocuslessViewHolder frr = new FocuslessViewHolder(view);

        // Not focusable, so remote navigation passes over it. Not clickable, so presses do
        // nothing.
        frr.a.setFocusable(false);
        frr.a.setClickable(false);
        return frr;
    }

    @Override
    public void c(U_2.a_2 viewHolder, Object item) {
        // Nothing is bound, but the cast still throws ClassCastException for items that are not
        // IconGuidedActions.
        IconGuidedAction iconGuidedAction = (IconGuidedAction) ((a0_2) item).a();
        FocuslessViewHolder frr = (FocuslessViewHolder) viewHolder;

        // no additional view update neccessary
    }

    /**
     * Same mapping as IconActionPresenter: a level of 0 gives alpha 0.5, and 1 gives 1.0.
     */
    private void updateAlpha(c0_2.a_2 ivh) {
        float selectLevel = ivh.b();
        ivh.a.setAlpha(0.5f + 0.5f * selectLevel);
    }

    @Override
    protected void k(c0_2.a_2 viewHolder) {
        updateAlpha(viewHolder);
    }

    public static class FocuslessViewHolder extends c0_2.a_2 {
        public FocuslessViewHolder(View v) {
            super(v);
        }
    }
}
