package g.u;

import android.os.Parcel;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

/**
 * A stream that provides field-based parcel I/O. Each field is written with a
 * header holding its size and its ID, so that fields can be looked up by ID
 * when reading.
 */
public class b extends a {

    // Start position of each field header, keyed by field ID
    public final SparseIntArray d = new SparseIntArray();
    // ID of the field currently being written
    public int i = -1;
    // Position of the next field header to read
    public int j = 0;
    // ID of the last field header read
    public int k = -1;
    /**
     * Shared with every nested stream made by b(), so all of them move the same data position.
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
                new g.d.a<String, Method>(),
                new g.d.a<String, Method>(),
                new g.d.a<String, Class>());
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
                    String indent, g.d.a<String, Method> readMethods,
                    g.d.a<String, Method> writeMethods,
                    g.d.a<String, Class> readClasses) {
        super(readMethods, writeMethods, readClasses);
        this.e = parcel;
        this.f = startPosition;
        this.g = dataSize;
        // The header scan in a(int) begins at this stream's start.
        this.j = this.f;
        this.h_4 = indent;
    }

    /**
     * @return A new stream starting at the current position of the parcel.
     */
    @Override
    public a b() {
        // Until a header has been read (j == f), the nested stream ends where this one ends.
        // Otherwise it ends at j, the start of the next field header. The three caches are shared,
        // not copied.
        return new b(
                e,
                e.dataPosition(),
                j == f ? g : j,
                h_4 + "  ",
                a_4,
                b,
                c);
    }

    /**
     * Moves to the field with the given ID.
     * @return Whether the field was found
     */
    @Override
    public boolean a(int id) {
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
    public void b(int id) {
        // The previous field's size is filled in before the next header is written.
        a();
        i = id;
        d.put(id, e.dataPosition());
        e.writeInt(0); // Placeholder
        e.writeInt(id); // The field ID
        // This is the header, the size is written when the field is closed
    }

    @Override
    public String c() {
        return e.readString();
    }

    /**
     * Writes the size of the current field into its header.
     */
    @Override
    public void a() {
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

}
