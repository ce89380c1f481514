/*
 * Shows the subcategories of the category passed in the intent as a vertical list. When the
 * category has none, it forwards straight to that category's product list and closes itself, so
 * the back stack skips the empty level.
 */
package elvidor.android.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import elvidor.android.app.R;
import elvidor.android.app.a.CategoryRecyclerAdapter;
import privaza.android.baselib.model.CategoryModel;

/**
 * The children of a category (extra categorymodel); a category without children is a leaf and
 * opens its product list instead.
 */
public class SubCategoryActivity extends ShopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CategoryModel category = (CategoryModel) getIntent().getSerializableExtra(getString(R.string.categorymodel));
        // A null child list and an empty one both count as a leaf.
        if (category.getSubCategories() == null || category.getSubCategories().isEmpty()) {
            Intent intent = new Intent(this, ProductActivity.class);
            intent.putExtra("ID", category.getCategory_id());
            intent.putExtra(getString(R.string.title), category.getCategory_name());
            intent.putExtra(getString(R.string.categorymodel), category);
            startActivity(intent);
            // Because this finishes before setContentView, the screen never draws, and the return
            // skips the list setup below.
            finish();
            return;
        }
        setContentView(R.layout.sub_category_activity);
        setToolbarTitle(getIntent().getStringExtra(getString(R.string.title)));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.sub_category_activity_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new CategoryRecyclerAdapter(this, category.getSubCategories()));
    }
}
