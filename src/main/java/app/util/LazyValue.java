/*
 * Provider that calls its wrapped initializer at most once, on the first get, and returns the
 * cached result after that.
 */
package app.util;

import app.inject.Provider;

public class LazyValue implements Provider {
  private volatile Provider initializer = null;
  private volatile Object value = LazyValue.UNINITIALIZED;

  /**
   * A private sentinel instead of null, so a null result from the initializer is cached like any
   * other value.
   */
  private static final Object UNINITIALIZED = new Object();

  public LazyValue(Provider initializer) {
    this.initializer = initializer;
  }

  @Override
  public Object get() {
    Object result;

    result = this.value;
    // Double-checked initialization; the initializer is released once used.
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = this.value;
        if (result == LazyValue.UNINITIALIZED) {
          result = this.initializer.get();
          this.value = result;
          this.initializer = null;
        }
      }
    }

    return result;
  }
}
