/*
 * onEvent has an empty body, so calling it has no effect.
 */
package de.dravilix.all4hue.data;

public abstract class Hooks {
   public static void onEvent() {
   }
}
