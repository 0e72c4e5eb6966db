/*
 * Provider of a set that gathers Provider sources and resolves each one to its value once, on the
 * first get. Sources added before resolution wait as providers, while sources added afterwards are
 * resolved at once and their values added. get returns a read-only view of the resolved set.
 */
package app.util;

import app.inject.Provider;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class LazySet implements Provider {
  private volatile Set pending = null;
  private volatile Set resolved = null;

  LazySet(Collection sources) {
    this.pending = Collections.newSetFromMap(new ConcurrentHashMap<>());
    this.pending.addAll(sources);
  }

  static LazySet fromCollection(Collection resultValues) {
    // The argument must actually be a Set, otherwise the cast throws ClassCastException.
    return new LazySet((Set) resultValues);
  }

  private synchronized void resolvePending() {
    // The set is backed by ConcurrentHashMap, so a provider returning null throws
    // NullPointerException, and equal values collapse into one element.
    Set values = Collections.newSetFromMap(new ConcurrentHashMap<>());
    Iterator sourceIterator = this.pending.iterator();
    while (sourceIterator.hasNext()) {
      Provider source = (Provider) sourceIterator.next();
      values.add(source.get());
    }
    this.resolved = values;

    // Setting pending to null after resolved is assigned means a non-null resolved marks
    // resolution as done.
    this.pending = null;
  }

  synchronized void addSource(Provider source) {
    // Before resolution the provider itself is queued, afterwards its value is added directly.
    Object item = source;
    Set target;

    if (this.resolved == null) {
      target = this.pending;
    } else {
      target = this.resolved;
      item = source.get();
    }
    target.add(item);
  }

  @Override
  public Set get() {
    if (this.resolved == null) {
      synchronized (this) {
        if (this.resolved == null) {
          resolvePending();
        }
      }
    }

    // unmodifiableSet is a view of the live set, so values added later by addSource show up in
    // views that were already returned.
    return Collections.unmodifiableSet(this.resolved);
  }
}
