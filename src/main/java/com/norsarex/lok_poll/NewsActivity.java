/*
 * Shows news items, passed in as a JSON array string in the launching intent, as pages of a
 * JazzyViewPager with a cube transition, opening on the given item. onCreate parses the extras,
 * starts a banner ad, wires the back and share buttons and sends a screen view to analytics, then
 * builds the pager only if there are items. A header outside the pager shows a page counter and
 * the current item's title, and setupJazziness keeps it in step through a page-change listener.
 * Each page shows the title, description, date and an HTML description, plus either a video
 * thumbnail with a tap-to-play overlay or the item's image.
 */
package com.norsarex.lok_poll;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsarex.utilities.Constants;
import com.norsarex.utilities.ImageLoader;
import com.norsarex.utilities.JazzyViewPager;
import com.norsarex.utilities.LoadImageUrl;
import com.norsarex.utilities.OutlineContainer;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsActivity extends AppCompatActivity{
    JazzyViewPager mJazzy;
    ImageLoader imageLoader;
    LoadImageUrl loadImageUrl;
    AdView adView;
    /**
     * Parsed once in onCreate; read by the header code in setupJazziness and by every page the
     * adapter builds.
     */
    JSONArray news;
    TextView txtTitle;
    /**
     * Index of the first item shown; the listener's parameter of the same name shadows it.
     */
    int position;
    /**
     * Reassigned by each instantiateItem call, so it refers to the page inflated last, which the
     * pager may have built ahead of the visible one.
     */
    WebView webNewsDesc;
    TextView txtPage;
    Context activityContext;
    private Tracker mTracker;

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees when this screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        try {
            Bundle extras = getIntent().getExtras();
            news = new JSONArray(extras.getString("news"));
            // Parsed from a string extra, so a non-numeric value ends in the catch.
            position = Integer.parseInt(extras.getString("position"));


        } catch (Exception E) {
            E.printStackTrace();
            finish();
        }
        activityContext = this;
        Constants.applicationContext = getApplicationContext();
        imageLoader = new ImageLoader();
        loadImageUrl = new LoadImageUrl();
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        txtPage = (TextView) findViewById(R.id.txt_page);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        // A TextView set to marquee ellipsizing scrolls only while selected, so this lets a long
        // title scroll.
        txtTitle.setSelected(true);
        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the back icon through the same path as the system back key.
                onBackPressed();
            }
        });


        ImageView imgShare = (ImageView) findViewById(R.id.img_share);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String DownladLink = "https://play.google.com/store/apps/details?id=com.norsarex.lok_poll";

                // The shared text is the app's store page address followed by an invitation to
                // vote; the chooser title comes from R.string.sendTo.
                String showText = DownladLink + " Vote for your favourite ";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, showText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getApplicationContext().getResources().getText(R.string.sendTo)));
            }
        });
        // The tracker comes from the application object, so analytics settings are shared with
        // other screens using APP_TRACKER.
        Tracker t = ((MyApplicationClass) getApplication()).getTracker(MyApplicationClass.TrackerName.APP_TRACKER);

        t.setScreenName("News Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // Enable Advertising Features.
        t.enableAdvertisingIdCollection(true);


        // With a null or empty array no adapter is attached and the header keeps its layout text.
        if (news != null && news.length() != 0)
            setupJazziness(JazzyViewPager.TransitionEffect.CubeOut);
    }

    /**
     * The header is filled here for the start item because the change listener is added only
     * afterwards and is not called for that item.
     */
    private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
        mJazzy = (JazzyViewPager) findViewById(R.id.jazzy_pager);
        mJazzy.setTransitionEffect(effect);
        mJazzy.setAdapter(new MainAdapter());
        mJazzy.setCurrentItem(position);
        // The counter is 1-based: index 0 of 5 items shows "1/5".
        txtPage.setText((position + 1) + "/" + news.length());
        try {
            // org.json returns a JSON null as the text "null", so that value is skipped and the
            // title keeps whatever it showed before.
            if (news.getJSONObject(position).getString("news_title").compareTo("null") != 0)
                txtTitle.setText(news.getJSONObject(position).getString("news_title"));
        } catch (Exception E) {
            E.printStackTrace();
        }
        mJazzy.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Recomputed for each selected page, e.g. page index 2 of 7 shows "3/7".
                txtPage.setText((position + 1) + "/" + news.length());
                try {
                    if (news.getJSONObject(position).getString("news_title").compareTo("null") != 0)
                        txtTitle.setText(news.getJSONObject(position).getString("news_title"));
                } catch (Exception E) {
                    E.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Builds each news page and registers it with the JazzyViewPager by position, which
     * destroyItem and isViewFromObject rely on.
     */
    private class MainAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, because it is added to the container below with explicit
            // match-parent sizes.
            RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.news_page, container, false);
            ImageView imgNews = (ImageView) view.findViewById(R.id.img_news);
            ImageView imgOverlay = (ImageView) view.findViewById(R.id.img_overlay);
            TextView txtNewsTitle = (TextView) view.findViewById(R.id.txt_news_title);
            TextView txtNewsDesc = (TextView) view.findViewById(R.id.txt_news_desc);
            webNewsDesc = (WebView) view.findViewById(R.id.web_desc);
            TextView txtNewsDate = (TextView) view.findViewById(R.id.txt_news_date);

            try {
                JSONObject values = news.getJSONObject(position);
                // The item's id is kept on the page view; it becomes "0" when the item cannot be
                // read.
                view.setContentDescription(values.getString("news_id"));
                if (values.getString("news_title").compareTo("null") != 0)
                    txtNewsTitle.setText(values.getString("news_title"));
                if (values.getString("description").compareTo("null") != 0)
                    txtNewsDesc.setText(values.getString("description"));
                if (values.getString("added_date").compareTo("null") != 0)
                    txtNewsDate.setText(Constants.getDate(values.getString("added_date")));
                if (values.getString("html_desc").compareTo("null") != 0) {

                    // Wrapping the HTML in a white font tag keeps the text readable over the
                    // transparent WebView background set below.
                    String message = "<font color= #FFFFFF>" + values.getString("html_desc") + "</font>";

                    webNewsDesc.getSettings().setJavaScriptEnabled(false);

                    webNewsDesc.loadData(message, "text/html", "UTF-8");
                    webNewsDesc.getSettings();
                    webNewsDesc.setBackgroundColor(Color.TRANSPARENT);


                }

                // Links tapped in the description open in an external browser.
                webNewsDesc.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        System.out.println(url + " URL ");
                        try {
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        } catch (Exception E) {
                            // If no app can handle the link, ActivityNotFoundException lands here
                            // and the tap has no effect.
                            E.printStackTrace();
                        }
                        // Returning true tells the WebView the URL was handled, so it does not
                        // load the page itself.
                        return true;

                    }
                });
                // The video branch needs video_url to be neither the text "null" nor empty;
                // otherwise the item's image is shown without the overlay.
                if (values.getString("video_url") != null)
                    if (values.getString("video_url").compareTo("null") != 0 && values.getString("video_url").compareTo("") != 0) {
                        imgOverlay.setVisibility(View.VISIBLE);
                        String videoUrl = values.getString("video_url");
                        String vidId = "";
                        if (videoUrl.compareTo("") != 0) {
                            // Video id is the "v=" query parameter, up to the next "&" after it
                            if (videoUrl.indexOf("&", videoUrl.indexOf("v=")) != -1)
                                vidId = videoUrl.substring(videoUrl.indexOf("v=") + 2, videoUrl.indexOf("&", videoUrl.indexOf("v=")));

                            else
                                vidId = videoUrl.substring(videoUrl.indexOf("v=") + 2);
                        }
                        // From ".../watch?v=abc&t=5" or ".../watch?t=5&v=abc" vidId is "abc".
                        // Without "v=", indexOf returns -1 and the substring starts at index 1.
                        String thumbUrl = "http://img.youtube.com/vi/" + vidId + "/";
                        // A placeholder is set first so the page is not blank while the thumbnail
                        // loads.
                        imgNews.setImageResource(R.drawable.img_default_nd);
                        // The tag and loader key are the thumbnail base plus position, e.g. id
                        // "abc" on page 3 ends in "abc/3".
                        imgNews.setTag(thumbUrl + position);
                        loadImageUrl.loadImage(imgNews, thumbUrl, thumbUrl + position);
                        // The listener reads the video URL back from the clicked view's content
                        // description.
                        imgOverlay.setContentDescription(videoUrl);
                        imgOverlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String video_path = v.getContentDescription().toString();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(video_path));
                                startActivity(intent);
                            }
                        });
                    } else {
                        // The overlay is hidden so plain news items have no play target.
                        imgOverlay.setVisibility(View.GONE);
                        String imgName = values.getString("news_image");
                        imgNews.setImageResource(R.drawable.img_default_nd);
                        imgNews.setTag(imgName + position);
                        // Same placeholder-then-load pattern, keyed by image name plus position.
                        imageLoader.loadImage(imgNews, imgName, "N", imgName + position);
                    }
            } catch (Exception E) {
                // Any read error still yields a page, marked with id "0", so the page count
                // matches the array.
                view.setContentDescription("0");
                E.printStackTrace();
            }

            // Alpha 0x48 is 72 of 255, about 28% opaque black behind the page content.
            view.setBackgroundColor(Color.parseColor("#48000000"));
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Records this view under its position so destroyItem can find it again.
            mJazzy.setObjectForPosition(view, position);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // The view to remove is looked up by position rather than taken from obj.
            container.removeView(mJazzy.findViewFromObject(position));
        }

        @Override
        public int getCount() {
            return news != null ? news.length() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // When the pager's child is an OutlineContainer, the page object is its first child,
            // so the check holds whether or not the page is wrapped.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == obj;
            } else {
                return view == obj;
            }
        }
    }


}
