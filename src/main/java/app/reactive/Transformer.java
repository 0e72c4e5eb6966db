/*
 * Abstract value mapper whose toString joins DebugNames' simple class name and hex address with @.
 */
package app.reactive;

import app.tasks.DebugNames;

public abstract class Transformer {
    public abstract Object transform(Object value);

    @Override
    public String toString() {
        return DebugNames.simpleClassName(this) + "@" + DebugNames.hexAddress(this);
    }
}
