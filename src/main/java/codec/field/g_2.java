package codec.field;

import java.io.IOException;

public interface g_2 {
    /**
     * Both methods return a g_2, so calls can be chained.
     */
    g_2 b(boolean z) throws IOException;

    g_2 add(String str) throws IOException;
}
