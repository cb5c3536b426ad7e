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
import app.data.QuickDialContact;

import java.util.List;

import app.util.StringBuilders;

import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;

/**
 * Numbered quick-dial slots, each with a name, number, round photo and delete button.
 */
public class QuickDialAdapter extends ArrayAdapter<QuickDialContact> {

    public String tag = QuickDialAdapter.class.getName();

    public int layoutResId;
    public List<QuickDialContact> contacts;

    public QuickDialAdapter(Context context, int textViewResourceId, List<QuickDialContact> objects) {
        super(context, textViewResourceId, objects);
        this.layoutResId = textViewResourceId;
        // contacts is the same list the superclass shows. DeleteClickListener edits entries
        // through it.
        this.contacts = objects;
    }

    public static List getContacts(QuickDialAdapter adapter)
    {
        return adapter.contacts;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        QuickDialContact item = getItem(position);

        if (view == null) {
            RelativeLayout itemView = new RelativeLayout(getContext());
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(layoutResId, itemView, true);
            view = itemView;
        }

        TextView txtItemIndex = (TextView) view.findViewById(R.id.ItemIndex);
        ImageView ivImageDeleteItem = (ImageView) view.findViewById(R.id.ItemDeleteImage);
        ImageView ivImageItem = (ImageView) view.findViewById(R.id.ItemImage);
        TextView txtItemName = (TextView) view.findViewById(R.id.ItemName);
        TextView txtItemNumber = (TextView) view.findViewById(R.id.ItemNumber);

        // The index is one-based: position 0 shows 1.
        txtItemIndex.setText(StringBuilders.builderOf(" ").append(position + 1).toString());
        txtItemName.setText(item.contractName);
        txtItemNumber.setText(item.contractNumber);
        try {
            byte [] contractPhoto = item.contractPhoto;
            // A null or empty photo, as a cleared slot has, falls back to the default contacts
            // icon.
            Bitmap bitmap = (contractPhoto != null && contractPhoto.length > 0) ? BitmapFactory.decodeByteArray(contractPhoto, 0, contractPhoto.length) :
                    BitmapFactory.decodeResource(MyApplication.instance.getResources(), R.drawable.ic_button_contacts);
            CircleBitmapDrawable circleBitmapDrawable = new CircleBitmapDrawable(bitmap);
            ivImageItem.setImageDrawable(circleBitmapDrawable);
        } catch (Exception ex) {
            // Decode or draw errors are logged and skipped, so the image keeps whatever the
            // recycled view showed.
            Log.e(tag, String.valueOf(ex));
        }

        // A new listener is set on each bind, replacing the one a recycled view had, so it always
        // holds the current position.
        ivImageDeleteItem.setOnClickListener(new DeleteClickListener(this, item , position));

        return view;
    }
}
