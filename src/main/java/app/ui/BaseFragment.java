/*
 * Abstract base for fragments that share a root view, GlobalData and a RuleConfig. Subclasses
 * report refresh, timestamp, active, editable and loading state, and bindData fills the shared
 * fields.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import de.dravilix.all4hue.data.GlobalData;

public abstract class BaseFragment extends Fragment {
  protected View view = null;
  protected GlobalData globalData = null;
  protected RuleConfig ruleConfig = null;

  public abstract void refresh();

  public abstract long getTimestamp();

  public abstract boolean isActive();

  public abstract boolean isEditable();

  public abstract void setLoading(boolean visible);

  /**
   * Subclasses find both fields null until this runs.
   */
  public void bindData(GlobalData globalData, RuleConfig ruleConfig) {
    this.globalData = globalData;
    this.ruleConfig = ruleConfig;
  }
}
