/*
 * Shows a full-screen, swipeable gallery of the image URLs passed in the launching intent,
 * starting at the requested index, with a close button and left and right arrows over the pager.
 * onCreate first finds the views and attaches listeners, then reads the "imageUrls" and "position"
 * extras and calls setupGallery, which hands the list to the pager only when it is non-empty. The
 * page-selected listener re-binds both arrows on every selection, so each tap moves one page away
 * from the page just selected, and it hides the arrows at either end. Any exception during setup
 * is given to a new ExceptionReportTask together with the app id, API key and class name.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import elvidor.android.app.R;

import java.util.ArrayList;

import privaza.android.baselib.core.ExceptionReportTask;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

public class ProductFullScreenActivity extends Activity {

    private GalleryViewPager viewPager;
    private ArrayList<String> imageUrls;

    /**
     * Index of the first image to show, from the "position" extra, defaulting to 0.
     */
    private int position;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_full_screen);
        try {
            imageUrls = new ArrayList<>();

            viewPager = (GalleryViewPager) findViewById(R.id.product_fullscreen_pager);
            leftArrow = (ImageView) findViewById(R.id.product_fullscreen_pager_left_arrow);
            rightArrow = (ImageView) findViewById(R.id.product_fullscreen_pager_right_arrow);
            closeButton = (ImageView) findViewById(R.id.product_fullscreen_pager_close);

            // Tinted and brought to the front so it draws above the pager pages.
            closeButton.setColorFilter(Color.parseColor("#000000"));
            closeButton.bringToFront();
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductFullScreenActivity.this.finish();
                }
            });

            String leftArrowColor = "#80FFFFFF";
            leftArrow.setColorFilter(Color.parseColor(leftArrowColor));
            rightArrow.setColorFilter(Color.parseColor("#80FFFFFF"));
            rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This is only the first listener; onPageSelected replaces it. Until a page is
                    // selected, a tap always goes to item 1, which is the next page only when the
                    // gallery opened at index 0.
                    viewPager.setCurrentItem(1, true);
                }
            });
            viewPager.addOnPageChangeListener(new com.viewpagerindicator.a_2() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(final int page) {

                    leftArrow.bringToFront();
                    rightArrow.bringToFront();

                    leftArrow.setVisibility(View.VISIBLE);
                    leftArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewPager.setCurrentItem(page - 1, true);
                        }
                    });
                    rightArrow.setVisibility(View.VISIBLE);
                    rightArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewPager.setCurrentItem(page + 1, true);
                        }
                    });
                    // Both arrows are shown first and then hidden at the ends; with one image,
                    // page 0 is also size - 1, so both are hidden.
                    if (page == 0) {
                        leftArrow.setVisibility(View.GONE);
                    }
                    if (page == imageUrls.size() - 1) {
                        rightArrow.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void setViewPager(ViewPager view) {
                }
            });

            // Get Image Url List
            Intent i = getIntent();
            position = i.getIntExtra("position", 0);
            imageUrls = i.getStringArrayListExtra("imageUrls");
            // With exactly one URL there is no next page, so the right arrow is hidden before any
            // page is selected.
            if (imageUrls.size() - 1 == 0) {
                rightArrow.setVisibility(View.GONE);
            }
            setupGallery();
            // setStatusBarColor exists only from API 21, so the call is guarded by the Lollipop
            // check.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.setStatusBarColor(Color.BLACK);
            }
        } catch (Exception e) {
            new ExceptionReportTask(
                    ProductFullScreenActivity.this,
                    e,
                    getResources().getString(
                            R.string.app_id),
                    getResources().getString(
                            R.string.api_key), this.getClass().getSimpleName());
        }
    }

    private void setupGallery() {
        // With a null or empty list the pager gets no adapter and shows nothing.
        if (imageUrls != null && imageUrls.size() > 0) {
            ru.truba.touchgallery.GalleryWidget.b_2 UrlTouchImageAdapter;
            UrlTouchImageAdapter = new ru.truba.touchgallery.GalleryWidget.b_2(ProductFullScreenActivity.this, imageUrls);
            viewPager.setAdapter(UrlTouchImageAdapter);
            // Keeps three pages on each side of the current one alive, so nearby images are not
            // reloaded on every swipe.
            viewPager.setOffscreenPageLimit(3);
            // Set after the adapter, because before that the pager has no pages to move to.
            viewPager.setCurrentItem(position);
        }
    }

}
