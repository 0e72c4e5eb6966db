/*
 * Combines BackupItem and callback.Callback into one type without adding members.
 */
package app.callback;

public interface CompositeCallback extends BackupItem, callback.Callback {
}
