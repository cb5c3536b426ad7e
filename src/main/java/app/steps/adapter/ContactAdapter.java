/*
 * Binds Receipt entries to rows that show a contact name, the contact's data text and a circular
 * photo. Each new row wraps the constructor's layout in a RelativeLayout; recycled rows are bound
 * again in full. The photo is decoded from the receipt's bytes when they are present, or else
 * taken from a default contacts drawable. Any failure while doing this is only logged.
 */
package app.steps.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.CircleBitmapDrawable;
import app.data.Receipt;

import java.util.List;

import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;

public class ContactAdapter extends ArrayAdapter<Receipt> {

    /**
     * The simple class name, used as the log tag.
     */
    public String tag = ContactAdapter.class.getSimpleName();

    public int layoutResId;

    public ContactAdapter(Context context, int textViewResourceId, List<Receipt> objects) {
        super(context, textViewResourceId, objects);
        this.layoutResId = textViewResourceId;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Receipt item = getItem(position);

        if (view == null) {
            RelativeLayout itemView = new RelativeLayout(getContext());
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot true, the inflated content sits inside itemView, and itemView is
            // what gets returned and recycled.
            layoutInflater.inflate(layoutResId, itemView, true);
            view = itemView;
        }

        ImageView ivImageItem = (ImageView) view.findViewById(R.id.ItemImage);
        TextView txtItemName = (TextView) view.findViewById(R.id.ItemName);
        TextView txtMailAddress = (TextView) view.findViewById(R.id.ItemMailAddress);

        txtItemName.setText(item.contractName);
        // contractData is shown in the view with the ItemMailAddress id.
        txtMailAddress.setText(item.contractData);

        // Decode or drawable errors are logged and leave the previous image in place.
        try {
            byte [] contractPhoto = item.contractPhoto;
            // Non-empty bytes are decoded; null or empty data uses the contacts drawable instead.
            Bitmap bitmap = (contractPhoto != null && contractPhoto.length > 0) ? BitmapFactory.decodeByteArray(contractPhoto, 0, contractPhoto.length) :
                    BitmapFactory.decodeResource(MyApplication.instance.getResources(), R.drawable.ic_button_contacts);
            CircleBitmapDrawable circleBitmapDrawable = new CircleBitmapDrawable(bitmap);
            ivImageItem.setImageDrawable(circleBitmapDrawable);
        } catch (Exception ex) {
            Log.e(tag, String.valueOf(ex));
        }

        return view;
    }
}
