/*
 * Runnable that carries one subscriber entry and one event and, when run on the subscriber's
 * executor, passes both to EventBus.dispatch.
 */
package app.util;

import app.core.BackupItem;

import java.util.Map;

public final class EventDispatchTask implements Runnable {
  public final Map.Entry entry;
  private final BackupItem event;

  public EventDispatchTask(Map.Entry entry, BackupItem event) {
    this.entry = entry;
    this.event = event;
  }

  @Override
  public void run() {
    EventBus.dispatch(entry, event);
  }
}
