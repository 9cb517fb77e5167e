/*
 * Describes one downloadable version entry (book, table name, size on disk, size unit text,
 * foreign-language flag, byte size, verse count) and lets Android pass it between components as a
 * Parcelable. writeToParcel flattens the fields and the Parcel constructor reads them back through
 * CREATOR, so the two methods must keep the same field order and types.
 */
package com.pelvatro.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

public class Versions implements Parcelable {
    public String book;
    public String table_name;
    public float size_on_disk;
    public String size_in;
    public boolean is_foreign_lan;
    public long size_in_byte;
    public int total_verses;

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering or adding a field on
     * only one side would shift every later read and corrupt the values.
     */
    public Versions(Parcel in) {
        book = in.readString();
        table_name = in.readString();
        size_on_disk = in.readFloat();
        size_in = in.readString();
        // The boolean was written as a single byte, so any nonzero byte is read back as true.
        is_foreign_lan = in.readByte() != 0;
        size_in_byte = in.readLong();
        total_verses = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(book);
        dest.writeString(table_name);
        dest.writeFloat(size_on_disk);
        dest.writeString(size_in);
        // Parcel is given the boolean as one byte, 1 or 0, which the constructor converts back.
        dest.writeByte((byte) (is_foreign_lan ? 1 : 0));
        dest.writeLong(size_in_byte);
        dest.writeInt(total_verses);
    }

    /**
     * Android looks up this static field by name to rebuild Versions objects from a parcel.
     * createFromParcel delegates to the Parcel constructor, and newArray supplies typed arrays of
     * the requested size with null slots.
     */
    public static final Creator<Versions> CREATOR = new Creator<Versions>() {
        @Override
        public Versions createFromParcel(Parcel in) {
            return new Versions(in);
        }

        @Override
        public Versions[] newArray(int size) {
            return new Versions[size];
        }
    };

    public Versions() {
    }

    public String getBook() {
        return book;
    }

    public String getSize_in() {
        return size_in;
    }

    public long getSize_in_byte() {
        return size_in_byte;
    }

    public float getSize_on_disk() {
        return size_on_disk;
    }

    public String getTable_name() {
        return table_name;
    }

    public int getTotal_verses() {
        return total_verses;
    }

    public boolean isIs_foreign_lan() {
        return is_foreign_lan;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public void setIs_foreign_lan(boolean is_foreign_lan) {
        this.is_foreign_lan = is_foreign_lan;
    }

    public void setSize_in(String size_in) {
        this.size_in = size_in;
    }

    public void setSize_in_byte(long size_in_byte) {
        this.size_in_byte = size_in_byte;
    }

    public void setSize_on_disk(float size_on_disk) {
        this.size_on_disk = size_on_disk;
    }

    public void setTable_name(String table_name) {
        this.table_name = table_name;
    }

    public void setTotal_verses(int total_verses) {
        this.total_verses = total_verses;
    }
}
