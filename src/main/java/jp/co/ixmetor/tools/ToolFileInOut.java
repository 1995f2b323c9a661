/*
 * Wraps one DataInputStream or DataOutputStream at a time, for reading or writing typed values in
 * the big-endian binary format of the java.io Data streams. Files live in the app's private
 * storage or at an absolute path chosen by setAbsPath. Callers open with openData, read values
 * back in the same order they were written, then call closeData. Instead of throwing, reads return
 * a caller-given fallback or null and writes return false when no stream of the needed kind is
 * open or the I/O fails.
 */
package jp.co.ixmetor.tools;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ToolFileInOut {
    private DataInputStream   mDataInputStream = null;
    private DataOutputStream  mDataOutputStream = null;
    private Context mContext = null;
    /**
     * When true, file names are used as filesystem paths and no Context is needed; otherwise they
     * name files in the app's private files directory. It is read only inside openData.
     */
    private boolean mAbsPath = false;
    
    public void setAbsPath(boolean f)
    {
        mAbsPath = f;
    }
    
    public boolean isOpen()
    {
        return (isReadOpen() || isWriteOpen());
    }
    public boolean isReadOpen()
    {
        return (mDataInputStream != null);
    }
    public boolean isWriteOpen()
    {
        return (mDataOutputStream != null);
    }
    
    /**
     * Returns false if any stream is already open, or in private mode without a Context. Only
     * FileNotFoundException is caught here. Opening for writing replaces the file's content;
     * private-mode streams are buffered, while absolute-path streams are not.
     */
    public boolean openData(String file_name,boolean isRead,Context context)
    {
        boolean r = false;
        
        if(mDataOutputStream == null && mDataInputStream == null && (mAbsPath || context != null) ) {
            mContext = context;
            try {
                if(isRead) {
                    if(mAbsPath) {
                        mDataInputStream = new DataInputStream( new FileInputStream( file_name ) );
                    } else {
                        mDataInputStream = new DataInputStream(new BufferedInputStream( mContext.openFileInput( file_name ) ));
                    }
                } else {
                    if(mAbsPath) {
                        mDataOutputStream = new DataOutputStream( new FileOutputStream( file_name ) );
                    } else {
                        mDataOutputStream = new DataOutputStream(new BufferedOutputStream( mContext.openFileOutput( file_name , Context.MODE_PRIVATE )));
                    }
                }
                r = true;
            } catch (FileNotFoundException e) {

            }
        }
        return r;
    }

    /**
     * Closing flushes buffered output. Close errors are swallowed and the fields are cleared
     * anyway, so it always returns true and the object can be opened again.
     */
    public boolean closeData()
    {
        try {
            if(mDataOutputStream != null) {
                mDataOutputStream.close();
            } else if(mDataInputStream != null) {
                mDataInputStream.close();
            }
        } catch (IOException e) {
        }
        mDataOutputStream = null;
        mDataInputStream = null;
        mContext = null;
        return true;
    }
    /**
     * readUTF expects the two-byte length prefix that writeString writes; it returns null when not
     * open, at end of file or on any read error.
     */
    public String readString()
    {
        String r = null;
        if(isReadOpen()) {
            try {
                r = mDataInputStream.readUTF();
            } catch (IOException e) {
            }
        }
        return r;
    }
    /**
     * A null string is stored as "" and reads back as "", not null. Strings whose encoded form
     * exceeds 65535 bytes make writeUTF throw, giving false.
     */
    public boolean writeString(String s)
    {
        boolean r = false;
        boolean f = isWriteOpen();
        try {
            if( f ) {
                if(s == null) {
                    mDataOutputStream.writeUTF("");
                } else {
                    mDataOutputStream.writeUTF(s);
                }
                r = true;
            }
        } catch (IOException e) {
        }
        return r;
    }

    /**
     * Reads an int count and then that many strings. A count of zero or less, or a failed count
     * read, gives null. Strings that fail to read are skipped, and a result with no strings is
     * also returned as null.
     */
    public List<String> readStringList()
    {
        List<String> r = null;
        if(isReadOpen()) {
            int num = readInt(0);
            if(num > 0) {
                r = new ArrayList<String>();
                if(r!=null) {
                    for(int i=0;i<num;i++) {
                        String s = readString();
                        if(s != null) r.add(s);
                    }
                }
            }
        }
        return (r!= null &&r.size() >0 )? r : null;
    }
    /**
     * Writes the count before the strings. The result is true only if at least one string was
     * attempted, so an empty or null list returns false even though its 0 count was written; the
     * results of the individual writes are ignored.
     */
    public boolean writeStringList(List<String> list)
    {
        boolean r = false;
        if(isWriteOpen()) {
            int num = list == null ? 0 : list.size();
            writeInt( num );
            if(list != null) {
                for(int i=0;i<num;i++) {
                    writeString(list.get(i));
                    r = true;
                }
            }
        }
        return r;
    }
    
    /**
     * Booleans are stored as int 0 or 1, and any nonzero stored value reads as true. The value -1
     * serves as the read-failure marker, so a stored -1 yields errorvlue.
     */
    public boolean readBoolean(boolean errorvlue)
    {
        boolean r = errorvlue;
        int i = -1;        
        int n = readInt(i);
        if(n != i) {
                r = (n == 0) ? false : true;
        }
        return r;
    }
    public boolean writeBoolean(boolean value)
    {
        return  writeInt((value == false) ? 0 : 1);
    }
    /**
     * The caller's fallback cannot be told apart from a stored int of the same value.
     */
    public int readInt(int errorvlue)
    {
        int r = errorvlue;
        if(isReadOpen()) {
            try {
                r = mDataInputStream.readInt();
            } catch (IOException e) {
            }
        }
        return r;
    }
    public boolean writeInt(int value)
    {
        boolean r = false;
        if( isWriteOpen() ) {
            try {
                mDataOutputStream.writeInt(value);
                r = true;
            } catch (IOException e) {
            }
        }
        return r;
    }

    public long readLong(long errorvlue)
    {
        long r = errorvlue;
        if(isReadOpen()) {
            try {
                r = mDataInputStream.readLong();
            } catch (IOException e) {
            }
        }
        return r;
    }
    public boolean writeLong(long value)
    {
        boolean r = false;
        if( isWriteOpen() ) {
            try {
                mDataOutputStream.writeLong(value);
                r = true;
            } catch (IOException e) {
            }
        }
        return r;
    }

    
    public float readFloat(float errorvlue)
    {
        float r = errorvlue;
        if(isReadOpen()) {
            try {
                r = mDataInputStream.readFloat();
            } catch (IOException e) {
            }
        }
        return r;
    }
    public boolean writeFloat(float value)
    {
        boolean r = false;
        if( isWriteOpen() ) {
            try {
                mDataOutputStream.writeFloat(value);
                r = true;
            } catch (IOException e) {
            }
        }
        return r;
    }
    public double readDouble(double errorvlue)
    {
        double r = errorvlue;
        if(isReadOpen()) {
            try {
                r = mDataInputStream.readDouble();
            } catch (IOException e) {
            }
        }
        return r;
    }
    public boolean writeDouble(double value)
    {
        boolean r = false;
        if( isWriteOpen() ) {
            try {
                mDataOutputStream.writeDouble(value);
                r = true;
            } catch (IOException e) {
            }
        }
        return r;
    }
    
    /**
     * Writes the raw bytes with no length prefix, so they can only be read back with readAllByte
     * or with a length known some other way.
     */
    public boolean writeByte(byte[] value)
    {
        boolean r = false;
        if( isWriteOpen() && value != null) {
            try {
                mDataOutputStream.write(value);
                r = true;
            } catch (IOException e) {
            }
        }
        return r;
    }
    
    /**
     * Reads from the current position to end of stream in 2048-byte chunks; read returns -1 at the
     * end, which ends the loop. The stream stays open, and any exception gives null instead of the
     * partial data.
     */
    public byte[] readAllByte() {
        byte[] r = null;
        
        int buffersize = 2048;
        
        if(isReadOpen()) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[buffersize];
                for(;;) {
                    int n = mDataInputStream.read(buf);
                    if(n > 0) baos.write(buf,0,n);
                    if(n <= 0) break;
                }
                baos.close();
                r = baos.toByteArray();
            } catch (IOException e) {
                r = null;
            } catch (Exception e) {
                r = null;
            }
        }
        return r;
    }

    public String readAllString() {
        String r = null;
        byte[] d = readAllByte();
        // Decodes with the platform default charset, which is UTF-8 on Android.
        if(d != null) r = new String(d);
        return r;
    }
    
}
