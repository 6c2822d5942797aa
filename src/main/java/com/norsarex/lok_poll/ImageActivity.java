/*
 * Shows a swipeable gallery of photos passed in as a JSON array string in the launching intent,
 * opening on the requested photo. onCreate parses the extras, sets the loader label's font, starts
 * a banner ad, and only then attaches the inner adapter. The adapter reads the shared photoArray,
 * imageLoader and context fields, so they must be assigned before setAdapter runs. Each page is a
 * zoomable image view that shows a placeholder until the loader fills it from the entry's "url"
 * value.
 */
package com.norsarex.lok_poll;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norsarex.utilities.Constants;
import com.norsarex.utilities.ImageLoader;
import com.norsarex.utilities.TouchImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageActivity extends AppCompatActivity {
    ViewPager pager;
    ImageLoader imageLoader;
    FullPagerAdapter fullPagerAdapter;
    Context activityContext;
    String photoId;
    String movieId;
    JSONArray photoArray;
    /**
     * Index of the photo shown first, parsed from a string extra.
     */
    int positionPhoto;
    String page;
    TextView txtLoader;
    /**
     * Key under which each photo object in photoArray holds its image address.
     */
    String URL_KEY = "url";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image);
        try {
            Bundle extras = getIntent().getExtras();
            photoId = extras.getString("photoId");
            movieId = extras.getString("movieId");
            photoArray = new JSONArray(extras.getString("photoArray"));
            // The position arrives as a string, so a non-numeric value throws
            // NumberFormatException and ends in the catch below.
            positionPhoto = Integer.parseInt(extras.getString("position"));
        } catch (Exception E) {
            E.printStackTrace();
            finish();
        }
        activityContext = this;
        // The font lookup below reads assets through this shared context, so it is assigned first.
        Constants.applicationContext = getApplicationContext();
        imageLoader = new ImageLoader();
        txtLoader = (TextView) findViewById(R.id.txt_loader);
        Typeface type = Typeface.createFromAsset(Constants.applicationContext.getAssets(), "fonts/Dekers_Bold.ttf");
        txtLoader.setTypeface(type);
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        pager = (ViewPager) findViewById(R.id.pager);
        fullPagerAdapter = new FullPagerAdapter();
        pager.setAdapter(fullPagerAdapter);
        // Called after setAdapter, since the pager has no pages before then; ViewPager clamps an
        // out-of-range index into 0..count-1.
        pager.setCurrentItem(positionPhoto);
    }

    public class FullPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // With no parsed array the pager shows zero pages.
            return photoArray != null ? photoArray.length() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            TouchImageView imgView = new TouchImageView(activityContext);
            try {
                JSONObject jsonValues = photoArray.getJSONObject(position);
                imgView.setImageResource(R.drawable.img_default_np);
                // The tag joins the URL and position, e.g. "a.jpg" on page 2 gives "a.jpg2", so
                // equal URLs on different pages get distinct tags; the same string goes to the
                // loader.
                imgView.setTag(jsonValues.getString(URL_KEY) + position);
                imageLoader.loadImage(imgView, jsonValues.getString(URL_KEY), "G", jsonValues.getString(URL_KEY) + position);
            } catch (Exception E) {
                // If the entry or its "url" is missing, the view is still added below, so the
                // pager keeps a page for this position.
                E.printStackTrace();
            }
            ((ViewPager) container).addView(imgView);
            return imgView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

}
