/*
 * Lets an encoder write a single boolean or String value; either write may fail with IOException.
 */
package codec.field;

import java.io.IOException;

public interface ValueEncoderContext {
    /**
     * Both methods return the context, so calls can be chained.
     */
    ValueEncoderContext add(boolean z) throws IOException;

    ValueEncoderContext add(String str) throws IOException;
}
