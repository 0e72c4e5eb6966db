/*
 * Closes the scene list's progress dialog once a bridge refresh for a scene sync has finished,
 * reaching the fragment through the chain of result callbacks.
 */
package app.bridges;

class DismissProgressRunnable implements Runnable {
    final SceneSyncResultCallback resultCallback;

    DismissProgressRunnable(SceneSyncResultCallback resultcallback) {
        this.resultCallback = resultcallback;
    }

    @Override
    public void run() {
        if (SceneListFragment.getProgressDialog(resultCallback.callback.fragment) != null)
            SceneListFragment.getProgressDialog(resultCallback.callback.fragment).dismiss();
    }
}
