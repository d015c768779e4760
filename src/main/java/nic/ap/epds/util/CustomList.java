package nic.ap.epds.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import nic.ap.epds.R;

/**
 * List adapter for the services menu: each row shows a label in txt and its icon in img. The
 * labels and icons are paired by index.
 */
public class CustomList extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] labels;
    private final Integer[] imageId;

    public CustomList(Activity context, String[] labels, Integer[] imageId) {
        super(context, R.layout.list_single, labels);
        this.context = context;
        this.labels = labels;
        this.imageId = imageId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = view != null ? view : inflater.inflate(R.layout.list_single, parent, false);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
        txtTitle.setText(labels[position]);
        imageView.setImageResource(imageId[position]);
        return rowView;
    }
}
