/*
 * Fans menu lifecycle callbacks out to a list of registered menu providers and asks the host to
 * redraw its menu whenever that list changes. Create, prepare and close events reach every
 * provider in registration order, while an item selection stops at the first provider that handles
 * it. Adding or removing a provider runs the invalidate callback given at construction, so the
 * host rebuilds its menu against the new set.
 */
package app.menu;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MenuHostHelper {

    /**
     * Copy-on-write list: each loop below walks a snapshot, so a provider added or removed during
     * a callback does not disturb the iteration in progress.
     */
    private final CopyOnWriteArrayList providers = new CopyOnWriteArrayList();
    private final Runnable invalidateCallback;
    private final Map cleanups = new HashMap();

    public MenuHostHelper(Runnable invalidateCallback) {
        this.invalidateCallback = invalidateCallback;
    }

    public void addMenuProvider(MenuProvider provider) {
        this.providers.add(provider);
        this.invalidateCallback.run();
    }

    public void onCreateMenu(Menu menu, MenuInflater inflater) {
        Iterator iterator = this.providers.iterator();

        while(iterator.hasNext()) {
            ((MenuProvider)iterator.next()).onCreateMenu(menu, inflater);
        }

    }

    public void onPrepareMenu(Menu menu) {
        Iterator iterator = this.providers.iterator();

        while(iterator.hasNext()) {
            ((MenuProvider)iterator.next()).onPrepareMenu(menu);
        }

    }

    public boolean onMenuItemSelected(MenuItem item) {
        Iterator iterator = this.providers.iterator();

        // Returns true as soon as one provider handles the item, and later providers are not
        // asked. With no providers, or none handling it, the result is false.
        do {
            if (!iterator.hasNext()) {
                return false;
            }
        } while(!((MenuProvider)iterator.next()).onMenuItemSelected(item));

        return true;
    }

    public void onMenuClosed(Menu menu) {
        Iterator iterator = this.providers.iterator();

        while(iterator.hasNext()) {
            ((MenuProvider)iterator.next()).onMenuClosed(menu);
        }

    }

    public void removeMenuProvider(MenuProvider provider) {
        this.providers.remove(provider);
        android.support.v4.media.session.b_2.a(this.cleanups.remove(provider));
        this.invalidateCallback.run();
    }
}
