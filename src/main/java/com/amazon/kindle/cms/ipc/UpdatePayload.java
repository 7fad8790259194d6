/*
 * Base for payloads that cross both a pipe and a Parcel. A subclass implements readFromPipe and
 * writeToPipe. writeToParcel runs writeToPipe into a byte array and writes that array; the Parcel
 * constructor reads the array back and runs readFromPipe over it. writePayload and readPayload add
 * a leading code byte, so a Parcel can carry a payload of either kind, or none, and readPayload
 * picks the subclass constructor from that code. Visitor lets callers act on the concrete kind
 * without casts.
 */
package com.amazon.kindle.cms.ipc;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Content sent to the CMS Content Service for one library entry. In a Parcel a payload travels as
 * the byte array its pipe form gives, so each kind defines its format once, in readFromPipe and
 * writeToPipe.
 */
public abstract class UpdatePayload implements Parcelable
{
    public interface Visitor
    {
        void visit(ItemSimilaritiesInfo info);

        void visit(UpdateInfo info);
    }

    UpdatePayload()
    {
    }

    /**
     * Fills the subclass through readFromPipe. Subclass fields must therefore have no initializers,
     * which would run after this constructor and overwrite what it read.
     */
    UpdatePayload(final Parcel in)
    {
        final byte[] data = in.createByteArray();
        try
        {
            readFromPipe(new DataInputStream(new ByteArrayInputStream(data)));
        }
        catch (final IOException ex)
        {
            // A Parcel constructor cannot throw checked exceptions, so IOException is rethrown as
            // the unchecked BadParcelableException.
            throw new BadParcelableException(ex);
        }
    }

    public abstract void readFromPipe(DataInput in) throws IOException;

    public abstract void writeToPipe(DataOutput out) throws IOException;

    public abstract void accept(Visitor visitor);

    abstract byte getPayloadCode();

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags)
    {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try
        {
            final DataOutputStream data = new DataOutputStream(bytes);
            writeToPipe(data);
            // Flushes before toByteArray so that every byte written through the DataOutputStream
            // is in the array.
            data.flush();
        }
        catch (final IOException ex)
        {
            throw new BadParcelableException(ex);
        }
        out.writeByteArray(bytes.toByteArray());
    }

    /**
     * Writes a payload of any kind, or null, so that readPayload can recreate it.
     */
    static void writePayload(final Parcel out, final UpdatePayload payload)
    {
        if (payload == null)
        {
            // Code 0 stands for null, so no payload kind may use 0 as its PAYLOAD_CODE.
            out.writeByte((byte) 0);
        }
        else
        {
            out.writeByte(payload.getPayloadCode());
            payload.writeToParcel(out, 0);
        }
    }

    static UpdatePayload readPayload(final Parcel in)
    {
        final byte code = in.readByte();
        // Each case calls a Parcel constructor, which consumes the byte array writeToParcel wrote
        // after the code; a new payload kind needs a case here and a visit method in Visitor.
        switch (code)
        {
        case 0:
            return null;
        case UpdateInfo.PAYLOAD_CODE:
            return new UpdateInfo(in);
        case ItemSimilaritiesInfo.PAYLOAD_CODE:
            return new ItemSimilaritiesInfo(in);
        default:
            throw new BadParcelableException("unknown payload code " + code);
        }
    }
}
