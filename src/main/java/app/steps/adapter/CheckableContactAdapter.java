/*
 * Binds StoredRecord entries to rows that show a name, a checked or unchecked mark from the
 * record's flag, and a circular photo. Each new row is a RelativeLayout with the constructor's
 * layout inflated inside it. Recycled rows get all three views set again on every bind. Photo
 * bytes are decoded when present; otherwise a default contacts drawable is used. Any error while
 * building the photo is only logged.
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
import app.data.StoredRecord;

import java.util.List;

import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;

public class CheckableContactAdapter extends ArrayAdapter<StoredRecord> {

    /**
     * The fully qualified class name, used as the log tag.
     */
    public String tag = CheckableContactAdapter.class.getName();

    public int layoutResId;

    public CheckableContactAdapter(Context context, int textViewResourceId, List<StoredRecord> objects) {
        super(context, textViewResourceId, objects);
        this.layoutResId = textViewResourceId;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so an id does not stay with a record when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        StoredRecord item = getItem(position);

        if (view == null) {
            RelativeLayout itemView = new RelativeLayout(getContext());
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is true, so the returned row is the RelativeLayout wrapper, not the
            // layout's own root.
            layoutInflater.inflate(layoutResId, itemView, true);
            view = itemView;
        }

        ImageView ivImageItem = (ImageView) view.findViewById(R.id.ItemImage);
        TextView txtItemName = (TextView) view.findViewById(R.id.ItemName);
        ImageView ivItemFlag = (ImageView) view.findViewById(R.id.selected_item);

        txtItemName.setText(item.name);
        // The mark is set on every bind, so a recycled row shows this record's flag and not the
        // previous one's.
        ivItemFlag.setImageResource(item.flag ? R.drawable.checked : R.drawable.unchecked);

        // Failures while decoding or wrapping the bitmap are logged only, and the image view keeps
        // whatever it last showed.
        try {
            byte [] contractPhoto = item.data;
            // Non-empty bytes are decoded; null or zero-length data falls back to the contacts
            // drawable from the application's resources.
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
