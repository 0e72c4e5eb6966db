/*
 * Event bus that keeps, for each event class, a map from handler to the executor it runs on. post
 * looks up subscribers and submits one EventDispatchTask per handler to that handler's executor,
 * and the task calls back into dispatch. Until flushPending runs, posted events are buffered in
 * pendingEvents instead. flushPending detaches the queue once and re-posts its contents, after
 * which posts go straight to lookup.
 */
package app.util;

import app.core.BackupItem;
import app.core.ComponentRegistry;
import app.core.EventHandler;
import app.core.Subscribable;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements ComponentRegistry, Subscribable {
  /**
   * Maps an event Class to a ConcurrentHashMap from EventHandler to Executor, and is guarded by
   * this object's lock in subscribe.
   */
  private final Map subscribers = new HashMap();
  private final Executor executor;
  
  /**
   * While non-null, posts are buffered here. flushPending sets it to null, and nothing in this
   * class restores it.
   */
  private Queue pendingEvents = new ArrayDeque();

  EventBus(Executor executor) {
    this.executor = executor;
  }

  /**
   * Entry point for EventDispatchTask.run: the entry's key is the handler that receives the event.
   */
  public static void dispatch(Map.Entry entry, BackupItem event) {
    invokeHandler(entry, event);
  }

  private synchronized Set getSubscribers(BackupItem event) {
    throw new NullPointerException();
  }

  private static void invokeHandler(Map.Entry entry, BackupItem event) {
    ((EventHandler) entry.getKey()).handle(event);
  }

  @Override
  public synchronized void subscribe(Class bundleClass, Executor executor, EventHandler subscriber) {
    NotificationChannels.requireNonNull(bundleClass);
    NotificationChannels.requireNonNull(subscriber);
    NotificationChannels.requireNonNull(executor);

    // The inner map is created on first subscription for a class. Subscribing the same handler
    // again replaces its executor instead of adding a second entry.
    if (!subscribers.containsKey(bundleClass)) {
      subscribers.put(bundleClass, new ConcurrentHashMap());
    }

    ((ConcurrentHashMap) subscribers.get(bundleClass)).put(subscriber, executor);
  }

  /**
   * The queue is detached inside the lock, so concurrent posts see null and skip buffering.
   * Re-posting happens outside the lock, and a second call finds null and does nothing.
   */
  void flushPending() {
    Collection events;
    synchronized (this) {
      events = this.pendingEvents;
      if (events != null) {
        this.pendingEvents = null;
      } else
        events = null;
    }

    if (events != null) {
      Iterator eventIterator = events.iterator();
      while (eventIterator.hasNext()) {
        Object next = eventIterator.next();
        android.support.v4.media.session.ObjectCheck.check(next);
        post((BackupItem) next);
      }
    }
  }

  public void post(BackupItem event) {
    NotificationChannels.requireNonNull(event);

    synchronized (this) {
      Queue pending = this.pendingEvents;
      // While buffering, the event is only queued and reaches no subscriber until flushPending.
      if (pending != null) {
        pending.add(event);
        return;
      }
    }

    Iterator subscriberIterator = getSubscribers(event).iterator();
    Map.Entry entry;
    while (subscriberIterator.hasNext()) {
      entry = (Map.Entry) subscriberIterator.next();
      ((Executor) entry.getValue()).execute(new EventDispatchTask(entry, event));
    }
  }
}
