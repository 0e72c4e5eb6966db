/*
 * Timer job that sends the next flash step to the callback's bridge; run is called on the Timer's
 * own thread once the step delay has passed.
 */
package de.dravilix.all4hue.components;

import java.util.TimerTask;

// repeat task
class FlashRepeatTask extends TimerTask {
    final FlashRepeatCallback callback;
    FlashRepeatTask(FlashRepeatCallback md_FlashRepeatCallback) {
        this.callback = md_FlashRepeatCallback;
    }
    @Override
    public void run() {
        this.callback.flash.sendNextStep(this.callback.bridge);
    }

}
