/*
 * Lets an encoder write named fields, each described by a FieldDescriptor, with either an object
 * or a long value.
 */
package codec.field;

import java.io.IOException;

public interface ObjectEncoderContext {
    /**
     * Each call returns the context, so field writes can be chained.
     */
    ObjectEncoderContext add(FieldDescriptor fieldDescriptor, Object obj) throws IOException;

    ObjectEncoderContext add(FieldDescriptor fieldDescriptor, long j) throws IOException;
}
