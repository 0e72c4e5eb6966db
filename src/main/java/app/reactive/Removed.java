/*
 * Wraps a Node as removed; toString prints it as Removed[node].
 */
package app.reactive;

final class Removed {
    public final Node value;

    public Removed(Node value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "Removed[" + this.value + ']';
    }
}
