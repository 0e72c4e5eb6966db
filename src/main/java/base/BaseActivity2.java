package base;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

/** The app's one base activity: an AppCompatActivity with the toolbar and action bar helpers its screens use. */
public class BaseActivity2 extends AppCompatActivity {
    public void setToolbar(Toolbar toolbar) { setSupportActionBar(toolbar); }
    public void setupToolbar(Toolbar toolbar) { setSupportActionBar(toolbar); }
    public void setActionToolbar(Toolbar toolbar) { setSupportActionBar(toolbar); }
    public ActionBar getSupportBar() { return getSupportActionBar(); }
    public ActionBar getToolbarActionBar() { return getSupportActionBar(); }
    public BaseActivity2 getActionToolbar() { return this; }
    public BaseActivity2 getActionBarController() { return this; }
    public void setHomeAsUp(boolean on) { getSupportActionBar().setDisplayHomeAsUpEnabled(on); }
    public void setHomeEnabled(boolean on) { setHomeAsUp(on); }
    public void setShowHome(boolean on) { getSupportActionBar().setDisplayShowHomeEnabled(on); }
    public void setShowHomeEnabled(boolean on) { setShowHome(on); }
    public FragmentManager getPagerFragmentManager() { return getSupportFragmentManager(); }
}
