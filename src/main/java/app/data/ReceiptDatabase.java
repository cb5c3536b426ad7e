package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ReceiptDatabase
{
    public SQLiteDatabase database;
    public String selection = "contact_category = ?";
    public String[] selectionArgs;

    /**
     * Constructor for initializing member variables.
     * @param context the context
     * @param contactCategory the contact category
     */
    public ReceiptDatabase(Context context, String contactCategory)
    {
        database = DatabaseHelper.getDatabase(context);
        selectionArgs = new String[] {contactCategory};
    }

    /**
     * Add a record to the database table.
     */
    public long insertReceipt(String category, String contractId,
                            String name, String number, byte[] photo)
    {
        ContentValues record = new ContentValues();
        record.put("contact_category", category);
        record.put("contract_id", contractId);
        record.put("contract_name", name);
        record.put("contract_data", number);
        record.put("contract_photo", photo);
        return database.insert("receipts", null, record);
    }

    /**
     * Delete a record by id.
     */
    public boolean deleteReceipt(long id)
    {
        return database.delete("receipts", "_id = ?", new String[] {Long.toString(id)}) > 0;
    }

    /**
     * Get all of records in a array.
     * @return the array list of records
     */
    public List<Receipt> getReceipts()
    {
        List<Receipt> list = new ArrayList<>();

        Cursor cursor = database.query("receipts", null, selection, selectionArgs, null, null, null, null);

        while (cursor.moveToNext())
        {
            Receipt item = new Receipt();
            item.id = cursor.getLong(0);
            String contractCategory = cursor.getString(1);
            String contractId = cursor.getString(2);
            item.contractName = cursor.getString(3);
            item.contractData = cursor.getString(4);
            item.contractPhoto = cursor.getBlob(5);
            list.add(item);
        }

        cursor.close();

        return list;
    }

    /**
     * Get the number of records in a cursor.
     * @return the record count.
     */
    public int countReceipts()
    {
        String SQL = "SELECT COUNT(*) FROM receipts WHERE " + selection;
        Cursor cursor = database.rawQuery(SQL, selectionArgs);
        int count = 0;

        if (cursor.moveToNext())
        {
            count = cursor.getInt(0);
        }

        cursor.close();
        return count;
    }


}
