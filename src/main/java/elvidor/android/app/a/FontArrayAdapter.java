/*
 * ArrayAdapter of strings that loads the "default_font.ttf" asset once in the constructor and
 * applies that typeface to both the list row views and the drop-down views.
 */
package elvidor.android.app.a;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class FontArrayAdapter extends ArrayAdapter<String> {

    Typeface typeface;

    public FontArrayAdapter(Context context, int resource, List<String> list) {
        super(context, resource, list);
        typeface = Typeface.createFromAsset(getContext().getAssets(), "default_font.ttf");
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The cast assumes the row layout passed to the constructor is a TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);

        view.setTypeface(typeface);

        return view;


    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {


        // Drop-down rows get the same typeface so the open list matches the closed view.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTypeface(typeface);

        return view;
    }
}
