/*
 * Shows LightGroup objects in a RecyclerView through StatefulAdapter: a header with a title, a
 * subtitle and an action button, followed by one card per group. Each card shows a 1-based group
 * number, the group's description and an icon. The icon is chosen by whether any of the group's
 * lists is non-empty and tinted with the theme color from GlobalData. A click on the header button
 * goes to ClickListener, and a click on a card goes to GroupListener with that group and its
 * index.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;

import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Locale;

public class LightGroupAdapter extends StatefulAdapter {
  private Context context = null;
  private GlobalData globalData = null;

  private ArrayList groups = new ArrayList();

  private GroupListener groupListener = null;
  private ClickListener clickListener = null;

  private String title = "";
  private String subtitle = "";

  public LightGroupAdapter(
      Context context, String title, String subtitle, ArrayList groups) {
    super(
        new ListItemConfig.Builder(2131624088)
            .setHeaderLayout(2131624167)
            .build());

    this.context = context;
    // The application object is cast to GlobalData, so the app must use that class as its
    // Application, or construction fails with ClassCastException.
    this.globalData = (GlobalData) context.getApplicationContext();

    this.title = title;
    this.subtitle = subtitle;

    // Copies the references into the adapter's own list, so later adding or removing in the
    // caller's list does not change what is shown.
    this.groups.clear();
    this.groups.addAll(groups);

    setHeaderShown(true);
  }

  @Override
  public boolean isSelectable(int position) {
    return true;
  }

  /**
   * Only replaces the backing list: no notify call is made in this method.
   */
  public void setGroups(ArrayList groups) {
    this.groups.clear();
    this.groups.addAll(groups);
  }

  public void setClickListener(ClickListener listener) {
    this.clickListener = listener;
  }

  public void setGroupListener(GroupListener listener) {
    this.groupListener = listener;
  }

  /**
   * Equals the number of groups, and onBindLoaded uses its position to index the same list.
   */
  @Override
  public int getLoadedCount() {
    return this.groups.size();
  }

  @Override
  public RecyclerView.ViewHolder createHeaderHolder(View view) {
    return new HeaderViewHolder(view);
  }

  @Override
  public RecyclerView.ViewHolder createItemHolder(View view) {
    return new GroupViewHolder(view);
  }

  @Override
  public void onBindHeader(RecyclerView.ViewHolder holder) {
    HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

    HeaderViewHolder.getTitleView(headerViewHolder).setText(this.title);
    HeaderViewHolder.getSubtitleView(headerViewHolder).setText(this.subtitle);

    HeaderViewHolder.getActionButton(headerViewHolder).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        if (LightGroupAdapter.this.clickListener != null) {
          // Reports the clicked view's id, not a list position, even though the interface names
          // the parameter position.
          LightGroupAdapter.this.clickListener.onItemClicked(view.getId());
        }
      }
    });
  }

  @Override
  public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
    GroupViewHolder groupViewHolder = (GroupViewHolder) holder;

    // position indexes the groups list directly, so it must be in 0 to getLoadedCount() - 1.
    LightGroup lightGroup = (LightGroup) this.groups.get(position);

    // Numbers are 1-based: the group at position 0 is shown with 1 in the title format.
    GroupViewHolder.getTitleView(groupViewHolder).setText(
        String.format(
            Locale.ROOT,
            this.context.getString(2132018709),
            position + 1));

    GroupViewHolder.getDescriptionView(groupViewHolder).setText(
        lightGroup.getDescription(this.context));

    // MULTIPLY blends the icon with the theme color, so white areas take that color and dark areas
    // stay dark.
    GroupViewHolder.getIconView(groupViewHolder).setColorFilter(
        globalData.getThemeColor(),
        PorterDuff.Mode.MULTIPLY);

    // The listener captures lightGroup and position at bind time. If the groups change without a
    // rebind, a click still reports the old group and index.
    GroupViewHolder.getCardView(groupViewHolder).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        if (LightGroupAdapter.this.groupListener != null) {
          LightGroupAdapter.this.groupListener.onGroupClicked(lightGroup,
              position);
        }
      }
    });

    // Uses the same count as the description text, so the icon and the text always agree on
    // whether the group is empty.
    int numberOfLists = lightGroup.countActiveLists();
    if (numberOfLists == 0) {
      GroupViewHolder.getIconView(groupViewHolder).setImageResource(2131231404);
    } else {
      GroupViewHolder.getIconView(groupViewHolder).setImageResource(2131231414);
    }
  }

  /**
   * Looks up the three header views once, when the holder is created, and the adapter then reads
   * them through the static accessors.
   */
  public static class HeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView subtitleView = null;
    private TextView titleView = null;

    private Button actionButton = null;

    public HeaderViewHolder(View view) {
      super(view);
      this.subtitleView = view.findViewById(2131427768);
      this.titleView = view.findViewById(2131427770);
      this.actionButton = view.findViewById(2131427745);
    }

    static Button getActionButton(HeaderViewHolder headerViewHolder) {
      return headerViewHolder.actionButton;
    }

    static TextView getTitleView(HeaderViewHolder headerViewHolder) {
      return headerViewHolder.titleView;
    }

    static TextView getSubtitleView(HeaderViewHolder headerViewHolder) {
      return headerViewHolder.subtitleView;
    }
  }

  /**
   * Holds the card's title, description, icon and card views, looked up once per holder so that
   * rebinding skips findViewById.
   */
  public static class GroupViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView = null;
    private TextView descriptionView = null;
    private ImageView iconView = null;

    private CardView cardView = null;

    public GroupViewHolder(View view) {
      super(view);
      this.titleView = view.findViewById(2131427987);
      this.descriptionView = view.findViewById(2131427799);
      this.iconView = view.findViewById(2131427781);
      this.cardView = view.findViewById(2131427502);
    }

    static CardView getCardView(GroupViewHolder groupViewHolder) {
      return groupViewHolder.cardView;
    }

    static ImageView getIconView(GroupViewHolder groupViewHolder) {
      return groupViewHolder.iconView;
    }

    static TextView getDescriptionView(GroupViewHolder groupViewHolder) {
      return groupViewHolder.descriptionView;
    }

    static TextView getTitleView(GroupViewHolder groupViewHolder) {
      return groupViewHolder.titleView;
    }
  }

  /**
   * Receives the id of the clicked header view.
   */
  public static interface ClickListener {
    public void onItemClicked(int position);
  }

  /**
   * Receives the clicked group object and its index in the adapter's list.
   */
  public static interface GroupListener {
    public void onGroupClicked(LightGroup group, int index);
  }
}
