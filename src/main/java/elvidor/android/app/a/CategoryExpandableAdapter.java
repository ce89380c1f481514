/*
 * Expandable list adapter over a list of category models, in which each top-level category is a
 * group and its subcategories are the children. Group and child ids are just their positions.
 * Group rows show the category name as HTML. For categories with subcategories they also show an
 * arrow bitmap rotated to match the expanded state. Child rows show the subcategory name.
 */
package elvidor.android.app.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import elvidor.android.app.R;

import java.util.ArrayList;

import privaza.android.baselib.model.CategoryModel;

public class CategoryExpandableAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private ArrayList<CategoryModel> categories;

    public CategoryExpandableAdapter(Context context, ArrayList<CategoryModel> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getGroupCount() {
        // A null list is treated as empty here; the index-based methods below require a non-null
        // list.
        return (this.categories != null) ? categories.size() : 0;

    }

    @Override
    public int getChildrenCount(int i) {
        ArrayList<CategoryModel> subCategories = this.categories.get(i).getSubCategories();
        // A null or empty subcategory list counts as zero children, so such groups cannot expand.
        return (subCategories != null && subCategories.size() > 0) ? subCategories.size() : 0;

    }

    @Override
    public Object getGroup(int i) {
        return this.categories.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        // Throws if the group has no subcategory list; the list view asks only for children within
        // getChildrenCount.
        return this.categories.get(i).getSubCategories().get(i1);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int i, boolean isExpanded, View view, ViewGroup viewGroup) {
        CategoryModel model = (CategoryModel) getGroup(i);
        String headerTitle = model.getCategory_name();

        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; the recycled view argument is not reused.
        view = inflater
                .inflate(R.layout.list_group, null);


        ArrayList<CategoryModel> subCategories = model.getSubCategories();

        if (subCategories != null && subCategories.size() > 0) {
            ImageView imageView = (ImageView) view.findViewById(R.id.list_group_imageView);
            // The arrow resource is decoded and rotated on each call: 270 degrees when expanded
            // and 90 when collapsed. Groups without subcategories keep whatever image the layout
            // defines.
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow);
            Matrix matrix = new Matrix();
            if (isExpanded) {
                matrix.postRotate(270);
            } else {
                matrix.postRotate(90);
            }
            Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            imageView.setImageBitmap(rotated);

        }

        TextView titleView = (TextView) view.findViewById(R.id.txtListHeader);
        // An empty name leaves the layout's default text; otherwise the name is parsed as HTML so
        // that markup and entities render.
        if (!TextUtils.isEmpty(headerTitle))
            titleView.setText(Html.fromHtml(headerTitle));

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosititon, boolean isLastChild, View convertView, ViewGroup parent) {


        String childText = ((CategoryModel) this.getChild(groupPosition, childPosititon)).getCategory_name();
        LayoutInflater infalInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Child rows reuse the recycled view when one is given and inflate a new one only when it
        // is null.
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.txtListItem);

        txtListChild.setText(Html.fromHtml(childText));
        return convertView;

    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }
}
