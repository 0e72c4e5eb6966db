/*
 * Holds a field name together with annotations looked up by their annotation type, as an immutable
 * value. Builder collects annotations into a mutable map, and build gives each descriptor its own
 * unmodifiable copy, while of gives one with an empty map. Two descriptors are equal when their
 * names and annotation maps match, so of("x") equals builder("x").build() with nothing added.
 */
package codec.field;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes", "unused"})
public final class FieldDescriptor {
    private final String name;
    // Keys are annotation Class objects and values are the annotation instances; the map is never
    // changed after construction.
    private final Map properties;

    private FieldDescriptor(final String name, final Map properties) {
        this.name = name;
        this.properties = properties;
    }

    // Starts a builder for adding annotations. Use of for a descriptor that has none.
    public static FieldDescriptor.Builder builder(final String name) {
        return new FieldDescriptor.Builder(name);
    }

    public static FieldDescriptor of(final String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    public String getName() {
        return name;
    }

    public Annotation getProperty(final Class cls) {
        // Returns null when no annotation of that type was added.
        return (Annotation) this.properties.get(cls);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor that = (FieldDescriptor) obj;
        // name must be non-null here and in hashCode, or a NullPointerException is thrown.
        return !this.name.equals(that.name) ? false : this.properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        int result = this.name.hashCode();
        result = 31 * result + this.properties.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "FieldDescriptor{name=" + this.name + ", properties=" + this.properties.values() + "}";
    }

    public static final class Builder {
        private final String name;
        private Map properties = null;

        Builder(final String name) {
            this.name = name;
        }

        public FieldDescriptor build() {
            // Copies the map, so later withProperty calls on this builder do not alter descriptors already
            // built.
            return new FieldDescriptor(this.name, this.properties == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap(this.properties)));
        }

        public FieldDescriptor.Builder withProperty(final Annotation annotation) {
            if (this.properties == null) {
                this.properties = new HashMap();
            }

            // A second annotation of the same type replaces the first, and a null annotation
            // throws NullPointerException.
            this.properties.put(annotation.annotationType(), annotation);
            return this;
        }
    }
}
