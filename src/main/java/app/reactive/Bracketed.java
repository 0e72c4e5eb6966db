/*
 * Holds one string and prints it inside angle brackets, such as <abc>.
 */
package app.reactive;

public final class Bracketed {
    public final String text;

    public Bracketed(String input) {
        this.text = input;
    }

    @Override
    public String toString() {
        return "<" + this.text + ">";
    }
}
