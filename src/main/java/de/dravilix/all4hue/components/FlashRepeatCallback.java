/*
 * Continues a MyActionFlash sequence once the bridge answers a step: on status 0 it counts the
 * step as done and schedules a FlashRepeatTask after this step's delay in milliseconds.
 */
package de.dravilix.all4hue.components;

import bridge.api.StatusCallback;

import de.dravilix.all4hue.data.Bridge;

import java.util.Timer;

class FlashRepeatCallback implements StatusCallback {
    final MyActionFlash flash;
    final Bridge bridge;
    final int delay;
    FlashRepeatCallback(MyActionFlash md_MyActionFlash, Bridge md_Bridge, int nextDelay) {
        this.flash = md_MyActionFlash;
        this.bridge = md_Bridge;
        this.delay = nextDelay;
    }
    @Override
    public void onStatus(String url, int status, String response) {
        // A non-zero status schedules nothing, so the sequence stops here and the scene delete at
        // its end is never reached.
        if (status == 0) {
            // success, delay next action
            this.flash.setRepeatCounter(this.flash.getRepeatCounter() + 1);
            Timer t = new Timer();
            t.schedule(new FlashRepeatTask(this), this.delay);
        }
    }

}
