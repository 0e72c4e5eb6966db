/*
 * Carries an enabled flag, a package name, two int codes and a timestamp. These are written under
 * ids 1 to 5 and read back by TimedStatusCreator. On construction each code is passed through its
 * fromCode and stored minus one, and each getter passes the stored value through fromCode again.
 */
package app.parcel.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.safeparcel.SafeParcelBase;
import app.safeparcel.SafeParcelWriter;

public final class TimedStatus extends SafeParcelBase {
    public static final Parcelable.Creator<TimedStatus> CREATOR = new TimedStatusCreator();

    private final boolean enabled;

    private final String packageName;

    private final int type;

    private final int kind;

    private final long timestamp;

    TimedStatus(boolean enabled, String packageName, int typeCode, int kindCode, long timestamp) {
        this.enabled = enabled;
        this.packageName = packageName;
        // What is stored is fromCode(typeCode) - 1, and writeToParcel writes this stored value
        // under id 3. A parcel round trip therefore feeds the stored value, not the original code,
        // back into this constructor.
        this.type = TypeCodes.fromCode(typeCode) - 1;
        this.kind = LightStateEntry.fromCode(kindCode) - 1;
        this.timestamp = timestamp;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final int getType() {
        // Returns fromCode of the stored value, not the stored value itself; getKind below does
        // the same for kind.
        return TypeCodes.fromCode(this.type);
    }

    public final int getKind() {
        return LightStateEntry.fromCode(this.kind);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBoolean(parcel, 1, this.enabled);
        SafeParcelWriter.writeString(parcel, 2, this.packageName, false);
        SafeParcelWriter.writeInt(parcel, 3, this.type);
        SafeParcelWriter.writeInt(parcel, 4, this.kind);
        SafeParcelWriter.writeLong(parcel, 5, this.timestamp);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
