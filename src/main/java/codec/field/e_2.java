package codec.field;

import java.io.IOException;

public interface e_2 {
    /**
     * Each call returns an e_2, so field writes can be chained.
     */
    e_2 c(FieldDescriptor fieldDescriptor, Object obj) throws IOException;

    e_2 a(FieldDescriptor fieldDescriptor, long j) throws IOException;
}
