package app.data;

import java.io.Serializable;

public class StoredRecord implements Serializable
{
    /** The record's id. */
    public long id;

    /** The record's name. */
    public String name;

    /** The record's data. */
    public byte[] data;

    /** The record flag. */
    public boolean flag;

    /**
     * Set the record flag by a long number.
     * @param flag 0 or 1.
     */
    public void setFlag(long flag)
    {
        this.flag = flag == 1;
    }
}
