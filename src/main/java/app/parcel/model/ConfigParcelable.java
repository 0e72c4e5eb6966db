/*
 * Holds a name, six flags and a Context that crosses the parcel as an IObjectWrapper binder. The
 * constructor, called by ConfigCreator, unwraps the binder back into a Context. writeToParcel
 * wraps the Context again and writes each field under its id, between beginObjectHeader and
 * finishObjectHeader.
 */
package app.parcel.model;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.dynamic.IObjectWrapper;
import app.dynamic.ObjectWrapper;
import app.safeparcel.SafeParcelBase;
import app.safeparcel.SafeParcelWriter;

public final class ConfigParcelable extends SafeParcelBase {
    /**
     * Android reads instances from a Parcel through this Creator.
     */
    public static final Parcelable.Creator<ConfigParcelable> CREATOR = new ConfigCreator();

    private final String name;

    private final boolean flag2;

    private final boolean flag3;

    private final Context context;

    private final boolean flag5;

    private final boolean flag6;

    private final boolean flag8;

    ConfigParcelable(String name, boolean flag2, boolean flag3, IBinder binder, boolean flag5, boolean flag6, boolean flag8) {
        this.name = name;
        this.flag2 = flag2;
        this.flag3 = flag3;
        // The cast expects the wrapped object to be a Context; any other wrapped type throws
        // ClassCastException here.
        this.context = (Context) ObjectWrapper.unwrap(IObjectWrapper.Stub.asInterface(binder));
        this.flag5 = flag5;
        this.flag6 = flag6;
        this.flag8 = flag8;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        String name = this.name;
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, name, false);
        SafeParcelWriter.writeBoolean(parcel, 2, this.flag2);
        SafeParcelWriter.writeBoolean(parcel, 3, this.flag3);
        SafeParcelWriter.writeIBinder(parcel, 4, (IBinder) ObjectWrapper.wrap(this.context), false);
        SafeParcelWriter.writeBoolean(parcel, 5, this.flag5);
        SafeParcelWriter.writeBoolean(parcel, 6, this.flag6);
        // No field is written under id 7, and these ids must stay in step with the cases in
        // ConfigCreator.
        SafeParcelWriter.writeBoolean(parcel, 8, this.flag8);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
