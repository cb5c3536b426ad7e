package app.data;

import java.io.Serializable;

/**
 * Data container of Receipts.
 */
public class Receipt implements Serializable
{
    /** The receipt id. */
    public long id;

    /** The receipt contract name. */
    public String contractName;

    /** The receipt contract data. */
    public String contractData;

    /** The receipt photo. */
    public byte[] contractPhoto;
}
