package g.u;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;
import androidx.versionedparcelable.VersionedParcel;

import java.lang.reflect.Method;

/**
 * A stream that provides field-based parcel I/O. Each field is written with a
 * header holding its size and its ID, so that fields can be looked up by ID
 * when reading.
 */
public class b extends VersionedParcel {

    // Start position of each field header, keyed by field ID
    public final SparseIntArray d = new SparseIntArray();
    // ID of the field currently being written
    public int i = -1;
    // Position of the next field header to read
    public int j = 0;
    // ID of the last field header read
    public int k = -1;
    /**
     * Shared with every nested stream made by createSubParcel(), so all of them move the same data position.
     */
    public final Parcel e;
    // Start position of this stream
    public final int f;
    // End position of this stream
    public final int g;
    // Indentation from the top level of I/O
    public final String h_4;

    /**
     * Creates a stream that starts at the current position of the parcel.
     * @param parcel The parcel to marshall into or from this field I/O stream
     */
    public b(Parcel parcel) {
        this(
                parcel,
                parcel.dataPosition(),
                parcel.dataSize(),
                // No indentation outside the base level
                "",
                new ArrayMap<String, Method>(),
                new ArrayMap<String, Method>(),
                new ArrayMap<String, Class>());
    }

    /**
     * Creates a stream for field-based parcel I/O at an arbitrary position.
     * @param parcel Parcel to work with
     * @param startPosition The position to start reading at
     * @param dataSize The position where the data of this stream ends
     * @param indent The indentation from the top level of I/O
     * @param readMethods Cache of methods
     * @param writeMethods Cache of methods
     * @param readClasses Cache of classes
     */
    public b(Parcel parcel, int startPosition, int dataSize,
                    String indent, ArrayMap<String, Method> readMethods,
                    ArrayMap<String, Method> writeMethods,
                    ArrayMap<String, Class> readClasses) {
        super(readMethods, writeMethods, readClasses);
        this.e = parcel;
        this.f = startPosition;
        this.g = dataSize;
        // The header scan in readField begins at this stream's start.
        this.j = this.f;
        this.h_4 = indent;
    }

    /**
     * @return A new stream starting at the current position of the parcel.
     */
    @Override
    public VersionedParcel createSubParcel() {
        // Until a header has been read (j == f), the nested stream ends where this one ends.
        // Otherwise it ends at j, the start of the next field header. The three caches are shared,
        // not copied.
        return new b(
                e,
                e.dataPosition(),
                j == f ? g : j,
                h_4 + "  ",
                mReadCache,
                mWriteCache,
                mParcelizerCache);
    }

    /**
     * Moves to the field with the given ID.
     * @return Whether the field was found
     */
    @Override
    public boolean readField(int id) {
        while (j < g) {
            // IDs are compared as decimal strings, so 9 ranks after 10. With k = 9 and id = 10,
            // the search stops and returns false.
            if (k == id) {
                // The field was found
                return true;
            } else if (String.valueOf(k).compareTo(
                    String.valueOf(id)) > 0) {
                // Already past the requested field
                return false;
            }
            // A header is a size int followed by an ID int. After reading it, the parcel sits at
            // the start of that field's data.
            e.setDataPosition(j);
            int len = e.readInt();
            k = e.readInt();
            // Skip to the next field header
            j += len;
        }
        // The last header read before reaching g may still be the one requested.
        return k == id;
    }

    @Override
    public void setOutputField(int id) {
        // The previous field's size is filled in before the next header is written.
        closeField();
        i = id;
        d.put(id, e.dataPosition());
        e.writeInt(0); // Placeholder
        e.writeInt(id); // The field ID
        // This is the header, the size is written when the field is closed
    }

    @Override
    public String readString() {
        return e.readString();
    }

    /**
     * Writes the size of the current field into its header.
     */
    @Override
    public void closeField() {
        if (i >= 0) {
            int fieldStart = d.get(i);
            int position = e.dataPosition();
            e.setDataPosition(fieldStart);
            // The size includes the 8-byte header. A header at 100 with data ending at 120 stores
            // 20.
            e.writeInt(position - fieldStart);
            // Writing continues after the field, not inside its header.
            e.setDataPosition(position);
        }
    }

    // The remaining reads and writes of VersionedParcel, each on the shared parcel.
    @Override public void writeByteArray(byte[] b) { e.writeByteArray(b); }
    @Override public void writeByteArray(byte[] b, int offset, int len) { e.writeByteArray(b, offset, len); }
    @Override public void writeCharSequence(CharSequence cs) { TextUtils.writeToParcel(cs, e, 0); }
    @Override public void writeInt(int val) { e.writeInt(val); }
    @Override public void writeLong(long val) { e.writeLong(val); }
    @Override public void writeFloat(float val) { e.writeFloat(val); }
    @Override public void writeDouble(double val) { e.writeDouble(val); }
    @Override public void writeString(String val) { e.writeString(val); }
    @Override public void writeStrongBinder(IBinder val) { e.writeStrongBinder(val); }
    @Override public void writeParcelable(Parcelable p) { e.writeParcelable(p, 0); }
    @Override public void writeBoolean(boolean val) { e.writeInt(val ? 1 : 0); }
    @Override public void writeStrongInterface(IInterface val) { e.writeStrongInterface(val); }
    @Override public void writeBundle(Bundle val) { e.writeBundle(val); }
    @Override public int readInt() { return e.readInt(); }
    @Override public long readLong() { return e.readLong(); }
    @Override public float readFloat() { return e.readFloat(); }
    @Override public double readDouble() { return e.readDouble(); }
    @Override public IBinder readStrongBinder() { return e.readStrongBinder(); }
    @Override public byte[] readByteArray() { return e.createByteArray(); }
    @Override public CharSequence readCharSequence() { return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(e); }
    @Override public <T extends Parcelable> T readParcelable() { return e.readParcelable(getClass().getClassLoader()); }
    @Override public Bundle readBundle() { return e.readBundle(getClass().getClassLoader()); }
    @Override public boolean readBoolean() { return e.readInt() != 0; }

}
