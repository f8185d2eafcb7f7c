package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class StoredRecord {
	public int odometer;
	public float liters;
	public float price;
	public long timestamp;
	public String note;
    public int volume;
	public int flags;
	
	private boolean dirty;

    public StoredRecord() {
        odometer=0;
        liters=0.0f;
        timestamp=0;
        price=0.0f;
        note="";
        volume=95;
        flags=0;
        dirty=true;
    }

    /**
     * Leaves volume and flags at 0, unlike the no-argument constructor, which sets volume to 95.
     */
    public StoredRecord(int _odometer, long _timestamp, float _liters, float _price, String _note) {
        odometer=_odometer;
        liters=_liters;
        timestamp=_timestamp;
        // A timestamp of 0 is replaced with new Date(0).getTime(), which is also 0.
        if (0==timestamp)
            timestamp=(new Date(0)).getTime();
        price=_price;
        note=_note;
        dirty=true;
    }

    public final boolean save(int _index, RecordStore rs) {
        // Records that are already in sync are not written again.
        if (!dirty) return true;
        ByteArrayOutputStream bos;
        bos = new ByteArrayOutputStream();
        DataOutputStream dos;
        dos = new DataOutputStream(bos);
        try {
            dos.writeInt(odometer);
            dos.writeLong(timestamp);
            dos.writeFloat(liters);
            dos.writeFloat(price);
            dos.writeUTF(note);
            dos.writeInt(volume);
            dos.writeInt(flags);
        } catch (IOException ex) {
            return false;
        }
        try {
            // Overwrites the record at _index. If that id does not exist, the bytes are appended
            // with addRecord, which gets a new id from the store rather than _index. Other store
            // errors return false and leave the record dirty.
            rs.setRecord(_index,bos.toByteArray(),0,bos.toByteArray().length);
        } catch (InvalidRecordIDException ex) {
            try {
                rs.addRecord(bos.toByteArray(),0,bos.toByteArray().length);
            } catch (RecordStoreException ex1) {
                return false;
            }
        } catch (RecordStoreException ex) {
            return false;
        }
        dirty=false;
        return true;
    }


    /**
     * Reads odometer, timestamp, liters, price, note, volume and flags, in the order save writes
     * them. Returns false if the record is missing or too short, or if the stored timestamp is 0.
     */
    public final boolean load(int _index, RecordStore rs) {
        byte[] b;
        try {
            b=rs.getRecord(_index);
        } catch (RecordStoreException ex) {
            return false;
        }
        ByteArrayInputStream bis;
        bis = new ByteArrayInputStream(b);
        DataInputStream dis;
        dis = new DataInputStream(bis);
        try {
            odometer = dis.readInt();
            timestamp = dis.readLong();
            liters = dis.readFloat();
            price = dis.readFloat();
            note = dis.readUTF();
            volume = dis.readInt();
            flags = dis.readInt();
        } catch (IOException ex) {
            return false;
        }
        // A stored timestamp of 0 counts as a failed load, and the record stays dirty.
        if (timestamp==0) return false;
        dirty=false;
        return true;
    }
}
