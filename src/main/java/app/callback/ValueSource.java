/*
 * Merges ValueHolder and provider.ValueProvider into one type and adds a get() that returns a
 * plain Object.
 */
package app.callback;

public interface ValueSource extends ValueHolder, provider.ValueProvider {
   Object get();
}
