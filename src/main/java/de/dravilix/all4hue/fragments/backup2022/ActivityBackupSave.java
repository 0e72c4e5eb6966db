package de.dravilix.all4hue.fragments.backup2022;

import app.backup.BaseFragment;
import backup.SavePagerAdapter;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.util.Locale;

/**
 * Der Rahmen für Speichern, hat zwei Pfeiltasten.
 */
public class ActivityBackupSave extends AppCompatActivity {
  /**
   * Read in onCreateOptionsMenu; change them through the setters so the menu is rebuilt.
   */
  private boolean nextEnabled = true;
  private boolean previousEnabled = true;
  private GlobalData app = null;
  private ViewPager2 pager = null;
  private SavePagerAdapter pageAdapter = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.savelayout_2022);
    // wir holen uns globale Daten
    this.app = (GlobalData) this.getApplicationContext();

    Toolbar myToolbar = findViewById(R.id.toolbar);
    setSupportActionBar(myToolbar);

    // Pageerstellung
    pager = (ViewPager2) findViewById(R.id.pager);
    // Swiping is off, so pages change only through goNext, goPrevious and showPageOf, which run
    // the page hooks.
    pager.setUserInputEnabled(false); // man soll nicht stoeren
    this.pageAdapter = new SavePagerAdapter(this.getApplicationContext(), this);
    pager.setAdapter(this.pageAdapter);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    // Seitentitel setzen
    String form = getString(R.string.title_backup_savesteps);
    // The title shows step and total; on start with 3 pages the arguments are 1 and 3.
    setTitle(String.format(Locale.ROOT, form, 1, pageAdapter.getItemCount()));
  };

  /**
   * Erzeugung des Icons in der Titelzeile
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.mainnextprevact, menu);
    menu.findItem(R.id.action_nextpage).setEnabled(nextEnabled);
    // The back arrow stays disabled on the first page whatever previousEnabled says.
    menu.findItem(R.id.action_previouspage).setEnabled(pager.getCurrentItem() > 0 && previousEnabled);
    return true;
  }

  /**
   * Reaktion auf Toolbar / Actionbar Bedienung
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int select = item.getItemId();
    switch (select) {
    // Aktion: Zurück
    case android.R.id.home:
      onBackPressed();
      break;
    // Aktion: Zurückblättern 
    case R.id.action_previouspage:
      goPrevious();
      break;
    // Aktion: Weiterblättern
    case R.id.action_nextpage:
      goNext();
      break;
    default:
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Weiterblättern zur nächsten Seite, wenn die aktuelle Seite es erlaubt.
   */
  public void goNext() {
    int pos = pager.getCurrentItem();
    // The current page decides. A cancelable page ends the wizard with RESULT_OK. A page that
    // canStart is started and the next one shown; otherwise nothing happens.
    BaseFragment frag = (BaseFragment) pageAdapter.createFragment(pos);
    if (frag.isCancelable()) finishWizard();
    else if (frag.canStart()) {
      frag.start();
      showPage(pager.getCurrentItem() + 1, true);
    }
  }

  /**
   * Zurückblättern zur vorigen Seite, falls vorhanden.
   */
  public void goPrevious() {
    // On the first page nothing happens; otherwise the page being left gets start() before the
    // earlier page is shown.
    int index = pager.getCurrentItem() - 1;
    if (index >= 0) {
      ((BaseFragment) pageAdapter.createFragment(pager.getCurrentItem())).start();
      showPage(index, true);
    }
  }

  /**
   * Beendet den Wizard ohne weitere Fragen
   */
  public void finishWizard() {
    setResult(Activity.RESULT_OK, getIntent());
    finish();
  }

  /**
   * Zeigt eine Seite an und aktualisiert den Seitentitel.
   * @param index welche Seite
   * @param notifyStart Seite als laufend markieren
   */
  public void showPage(int index, boolean notifyStart) {
    Fragment currentFragment = pageAdapter.createFragment(index);
    // Marked running before the pager switches to it.
    if (notifyStart) ((BaseFragment) currentFragment).setRunning(true);
    pager.setCurrentItem(index);
    String form = getString(R.string.title_backup_savesteps);
    // index is zero-based, so index 1 of 3 pages gives the arguments 2 and 3.
    setTitle( String.format(Locale.ROOT, form, index + 1, pageAdapter.getItemCount()));
  }

  public void setNextEnabled(boolean yes) {
    nextEnabled = yes;
    // Makes onCreateOptionsMenu run again so the new enabled state shows.
    invalidateOptionsMenu();
  }

  public void setPreviousEnabled(boolean yes) {
    previousEnabled = yes;
    invalidateOptionsMenu();
  }

  /**
   * Eine Seite wird durch ihre Fragment-Klasse identifiziert
   * @param cls Fragment-Klasse der anzuzeigenden Seite
   */
  public void showPageOf(Class cls) {
    int pos = pageAdapter.indexOf(cls);
    // An unknown class is ignored; otherwise the page being left gets start() first, as in
    // goPrevious.
    if (pos < 0) return;
    ((BaseFragment) pageAdapter.createFragment(pager.getCurrentItem())).start();
    showPage(pos, true);
  }
}
