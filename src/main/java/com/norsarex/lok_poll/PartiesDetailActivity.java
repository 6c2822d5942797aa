/*
 * Shows one party's detail screen for the "movieId" passed in the launching intent. Online,
 * GetInfo fetches the data from the server, saves the movies and news into UserDB and reads them
 * back. Offline, the same UserDB rows are read directly. setTabValues then turns news and
 * movieMedia into tabValues and three content layouts, and setValues fills the header and attaches
 * those layouts to the tabs. setTabValues must therefore run before setValues. Tapping the like
 * area starts InsertUserInterest, which flips userRating and likeCount when the server accepts the
 * change. Both tasks show and hide the same loader overlay.
 */
package com.norsarex.lok_poll;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsarex.utilities.Constants;
import com.norsarex.utilities.ImageLoader;
import com.norsarex.utilities.JsonResponse;
import com.norsarex.utilities.LoadImageUrl;
import com.norsarex.utilities.UserDB;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps view references and loaded data in fields so that the tasks, the click handlers and
 * setValues can share them. The data fields are filled by GetInfo or by the offline branch of
 * onCreate before setValues reads them.
 */
public class PartiesDetailActivity extends AppCompatActivity {
    Context activityContext;
    LinearLayout castLayout, directorLayout, musicLayout, producerLayout, releaseLayout, durationLayout, symbolLayout;
    String likeCount;
    RelativeLayout likeLayout;
    LinearLayout[] tabContainer;
    RelativeLayout loader, bottomContent;
    LinearLayout userRatingLayout, photoContent, videosContent, newsContent;
    /**
     * userRating is "1" while the user follows this party and "0" otherwise. movieId keys every
     * server request and every UserDB lookup.
     */
    String userRating, movieId;
    GetInfo getInfo;
    InsertUserInterest insertUserInterest;
    UserDB userDB;
    /**
     * Holds the first row UserDB returns for movieId. It stays null when no row exists, and
     * setValues treats that as a failure.
     */
    JSONObject movieInfo;
    JSONArray news;
    JSONArray movieMedia;
    /**
     * Index 0 is left as an empty array, 1 holds photos, 2 holds videos and 3 is the news array
     * itself. Its length always equals tabTitleRes.length.
     */
    JSONArray[] tabValues;
    ImageLoader imageLoader;
    TextView txtLikeCount, txtLoader, txtMovieName, txtCast, txtDirector, txtMusic, txtProducer, txtReleaseDate, txtRunningTime, txtCertificate, txtReview;
    ImageView imgPoster, imgCast, imgLoader;
    Typeface typeFace;
    /**
     * Index of the tab title the user last tapped.
     */
    int currPosition;
    LoadImageUrl loadImageUrl;
    TextView[] txtTabTitle;
    /**
     * The four id arrays are parallel: index i in each names the title, container, tab layout and
     * indicator of the same tab. The setup loop indexes all of them with one counter, so they must
     * keep equal lengths.
     */
    int[] tabTitleRes = {R.id.txt_tab_1, R.id.txt_tab_2, R.id.txt_tab_3, R.id.txt_tab_4};
    int[] tabContainerRes = {R.id.tab_1_container, R.id.tab_2_container, R.id.tab_3_container, R.id.tab_4_container};
    RelativeLayout[] layoutIndicator;
    LinearLayout[] layoutTab;
    int[] tabRes = {R.id.layout_tab_1, R.id.layout_tab_2, R.id.layout_tab_3, R.id.layout_tab_4};
    int[] indicatorRes = {R.id.tab_1_indicator, R.id.tab_2_indicator, R.id.tab_3_indicator, R.id.tab_4_indicator};
    /**
     * Keys of the trimmed photo and video entries built in setTabValues. The photo list reaches
     * ImageActivity in this shape.
     */
    String URL_KEY = "url";
    String CAPTION_KEY = "caption";
    /**
     * The selected and unselected backgrounds are the same value, so a selected tab differs only
     * by its text colour and its visible indicator.
     */
    String SELECTION_BG = "#48000000", SELECTION_TEXT = "#12F800";
    String UNSELECTION_BG = "#48000000", UNSELECTION_TEXT = "#FFFFFF";
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parties_detail);

        // A launch without extras makes getExtras return null and throws here. The catch logs the
        // error and calls finish.
        try {
            Bundle extras = getIntent().getExtras();
            movieId = extras.getString("movieId");
        } catch (Exception E) {
            E.printStackTrace();
            finish();
        }

        activityContext = this;
        // Must be set before createFromAsset below, which reads the font through this context.
        Constants.applicationContext = getApplicationContext();

        imageLoader = new ImageLoader();
        loadImageUrl = new LoadImageUrl();
        userDB = new UserDB();
        userDB.restoreData();

        loader = (RelativeLayout) findViewById(R.id.loader);
        imgLoader = (ImageView) findViewById(R.id.img_loader);
        txtLoader = (TextView) findViewById(R.id.txt_loader);
        typeFace = Typeface.createFromAsset(Constants.applicationContext.getAssets(), "fonts/Dekers_Bold.ttf");
        txtLoader.setTypeface(typeFace);

        imgPoster = (ImageView) findViewById(R.id.img_poster);
        imgCast = (ImageView) findViewById(R.id.img_cast);
        txtMovieName = (TextView) findViewById(R.id.txt_movie_title);
        // A TextView only runs a marquee while it is selected.
        txtMovieName.setSelected(true);
        txtCast = (TextView) findViewById(R.id.txt_cast);
        txtDirector = (TextView) findViewById(R.id.txt_director);
        txtMusic = (TextView) findViewById(R.id.txt_music);
        txtProducer = (TextView) findViewById(R.id.txt_producer);
        txtReleaseDate = (TextView) findViewById(R.id.txt_release_date);
        txtRunningTime = (TextView) findViewById(R.id.txt_running_time);
        txtCertificate = (TextView) findViewById(R.id.txt_symbol);
        txtLikeCount = (TextView) findViewById(R.id.txt_like_count);
        txtReview = (TextView) findViewById(R.id.txt_review);

        // Each array is sized from its id array, so a fifth id added there needs no change here.
        txtTabTitle = new TextView[tabTitleRes.length];
        tabContainer = new LinearLayout[tabContainerRes.length];
        layoutIndicator = new RelativeLayout[indicatorRes.length];
        layoutTab = new LinearLayout[tabRes.length];

        bottomContent = (RelativeLayout) findViewById(R.id.bottom_content);
        castLayout = (LinearLayout) findViewById(R.id.cast_layout);
        directorLayout = (LinearLayout) findViewById(R.id.director_layout);
        musicLayout = (LinearLayout) findViewById(R.id.music_layout);
        producerLayout = (LinearLayout) findViewById(R.id.producer_layout);
        releaseLayout = (LinearLayout) findViewById(R.id.release_layout);
        durationLayout = (LinearLayout) findViewById(R.id.duration_layout);
        symbolLayout = (LinearLayout) findViewById(R.id.symbol_layout);

        for (int i = 0; i < tabTitleRes.length; i++) {
            txtTabTitle[i] = (TextView) findViewById(tabTitleRes[i]);
            // Each title stores its own index as text, and the click handler parses it back. For
            // example, tapping the third title gives "2", which becomes changeTab(2).
            txtTabTitle[i].setContentDescription("" + i);
            txtTabTitle[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currPosition = Integer.parseInt(v.getContentDescription().toString());
                    changeTab(currPosition);
                }
            });
            tabContainer[i] = (LinearLayout) findViewById(tabContainerRes[i]);
            layoutIndicator[i] = (RelativeLayout) findViewById(indicatorRes[i]);
            layoutTab[i] = (LinearLayout) findViewById(tabRes[i]);
        }

        userRatingLayout = (LinearLayout) findViewById(R.id.user_rating);
        likeLayout = (RelativeLayout) findViewById(R.id.user_rating_layout);
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a new task instead of reusing the insertUserInterest field, so
                // repeated taps send repeated requests.
                new InsertUserInterest().execute();
            }
        });

        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        AdRequest adRequest = adBuilder.build();
        adView.loadAd(adRequest);

        ImageView imgShare = (ImageView) findViewById(R.id.img_share);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares plain text made of the store link followed by a prompt, through a chooser
                // titled from R.string.sendTo.
                String url = "https://play.google.com/store/apps/details?id=com.norsarex.lok_poll";
                String showText = url + " Vote for your favourite ";

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, showText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getApplicationContext().getResources().getText(R.string.sendTo)));
            }
        });

        // Sends one screen-view hit named "Parties Details" each time the activity is created.
        Tracker t = ((MyApplicationClass) getApplication()).getTracker(MyApplicationClass.TrackerName.APP_TRACKER);
        t.setScreenName("Parties Details");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        t.enableAdvertisingIdCollection(true);

        // THREAD_POOL_EXECUTOR lets GetInfo run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        if (Constants.checkInternetConnection()) {
            likeLayout.setVisibility(View.VISIBLE);
            getInfo = new GetInfo();
            getInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            likeLayout.setVisibility(View.GONE);
            // When isNotification is set and there is no connection, nothing is loaded from the
            // cache: a toast is shown and the screen closes.
            if (Constants.isNotification == false) {
                // Offline: show the cached party details
                try {
                    // Media is not read from the cache, so movieMedia is empty offline. The photo
                    // and video tabs then have no entries and are hidden.
                    movieMedia = new JSONArray();
                    news = userDB.getNews("0", "0", movieId);
                    JSONArray movieArray = userDB.getMovies("0", "0", movieId);
                    if (movieArray.length() != 0) {
                        movieInfo = movieArray.getJSONObject(0);
                    }

                    tabValues = new JSONArray[tabTitleRes.length];
                    setTabValues();

                    setValues();

                } catch (Exception E) {
                    E.printStackTrace();
                }
            } else {
                Toast.makeText(activityContext, "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        }
    }

    /**
     * Runs on the UI thread once the data and the tab layouts exist. It fills the header, attaches
     * the prepared content and selects a tab. A null movieInfo, or any exception, shows the
     * unableReachServer toast instead.
     */
    private void setValues() {
        try {

            if (movieInfo != null) {
                setTopContent();
                // Clearing tabs 1 to 3 first means they show only the layouts built by the latest
                // setTabValues. Tab 0's container is not touched.
                tabContainer[1].removeAllViews();
                tabContainer[2].removeAllViews();
                tabContainer[3].removeAllViews();

                if (photoContent != null) {
                    tabContainer[1].addView(photoContent);
                }

                if (videosContent != null) {
                    tabContainer[2].addView(videosContent);
                }

                if (newsContent != null) {
                    tabContainer[3].addView(newsContent);
                }

                // Hide empty tabs and select the first one that has content
                int activeTab = 0;
                for (int tabCount = 0; tabCount < tabValues.length; tabCount++) {

                    // Tab 0 is exempt from hiding even though its array is always empty, so its
                    // title stays visible.
                    if (tabValues[tabCount].length() == 0 && tabCount != 0) {

                        // activeTab moves past a hidden tab only while it points at that tab, so
                        // it settles on the first tab left visible.
                        if (activeTab == tabCount) {
                            activeTab++;
                        }

                        txtTabTitle[tabCount].setVisibility(View.GONE);
                        layoutTab[tabCount].setVisibility(View.GONE);

                    } else {
                        txtTabTitle[tabCount].setTypeface(typeFace);
                        txtTabTitle[tabCount].setVisibility(View.VISIBLE);
                        layoutTab[tabCount].setVisibility(View.VISIBLE);
                    }
                }

                // bottomContent is hidden only when activeTab ran past every tab.
                if (activeTab < tabValues.length) {
                    bottomContent.setVisibility(View.VISIBLE);
                    changeTab(activeTab);
                } else {
                    bottomContent.setVisibility(View.GONE);
                }

            } else {
                Toast.makeText(activityContext, Constants.unableReachServer, Toast.LENGTH_LONG).show();
            }

        } catch (Exception E) {
            Toast.makeText(activityContext, Constants.unableReachServer, Toast.LENGTH_LONG).show();
            E.printStackTrace();
        }
    }

    /**
     * Fills the header from movieInfo. Each key whose value is "" hides its row; otherwise the
     * value is shown. The key-to-row pairing follows the code: "certification" fills
     * directorLayout and txtDirector, and "release_date" fills symbolLayout and txtCertificate. A
     * missing key throws, which skips the remaining steps and is only logged.
     */
    void setTopContent() {
        try {
            txtMovieName.setText(movieInfo.getString("movie_name"));

            if (movieInfo.getString("cast").compareTo("") == 0) {
                castLayout.setVisibility(View.GONE);
            } else {
                castLayout.setVisibility(View.VISIBLE);
                txtCast.setText(movieInfo.getString("cast"));
            }

            if (movieInfo.getString("certification").compareTo("") == 0) {
                directorLayout.setVisibility(View.GONE);
            } else {
                directorLayout.setVisibility(View.VISIBLE);
                txtDirector.setText(movieInfo.getString("certification"));
            }

            if (movieInfo.getString("director").compareTo("") == 0) {
                musicLayout.setVisibility(View.GONE);
            } else {
                musicLayout.setVisibility(View.VISIBLE);
                txtMusic.setText(movieInfo.getString("director"));
            }

            if (movieInfo.getString("music_director").compareTo("") == 0) {
                producerLayout.setVisibility(View.GONE);
            } else {
                producerLayout.setVisibility(View.VISIBLE);
                txtProducer.setText(movieInfo.getString("music_director"));
            }

            if (movieInfo.getString("producer").compareTo("") == 0) {
                releaseLayout.setVisibility(View.GONE);
            } else {
                releaseLayout.setVisibility(View.VISIBLE);
                txtReleaseDate.setText(movieInfo.getString("producer"));
            }

            if (movieInfo.getString("duration").compareTo("") == 0) {
                durationLayout.setVisibility(View.GONE);
            } else {
                durationLayout.setVisibility(View.VISIBLE);
                txtRunningTime.setText(movieInfo.getString("duration"));
            }

            if (movieInfo.getString("release_date").compareTo("") == 0) {
                symbolLayout.setVisibility(View.GONE);
            } else {
                symbolLayout.setVisibility(View.VISIBLE);
                txtCertificate.setText(movieInfo.getString("release_date"));
            }

            // The default drawable shows until the loader finishes. The image URL is passed as
            // both the view tag and the last loadImage argument.
            imgPoster.setImageResource(R.drawable.img_default_pd);
            imgPoster.setTag(movieInfo.getString("movie_image"));
            imageLoader.loadImage(imgPoster, movieInfo.getString("movie_image"), "P", movieInfo.getString("movie_image"));

            imgCast.setImageResource(R.drawable.img_default_leader);
            imgCast.setTag(movieInfo.getString("leader_image"));
            imageLoader.loadImage(imgCast, movieInfo.getString("leader_image"), "L", movieInfo.getString("leader_image"));

            // "0" or "null" leaves the count blank. Below 1000 the full number is shown; otherwise
            // only whole thousands are shown. For example, 999 shows "999", 1500 shows "1K" and
            // 2999 shows "2K". A non-numeric value is caught below and also shows blank.
            if (likeCount.compareTo("0") == 0 || likeCount.compareTo("null") == 0) {
                txtLikeCount.setText("");
            } else {

                try {

                    int like = Integer.parseInt(likeCount);
                    int i = like / 1000;
                    String likes;
                    if (i < 1) {
                        likes = "" + like;
                    } else {
                        likes = i + "K";
                    }

                    txtLikeCount.setText(likes);
                } catch (Exception E) {
                    E.printStackTrace();
                    txtLikeCount.setText("");
                }
            }

            // Any value other than "1" shows the invitation text.
            if (userRating.compareTo("1") == 0) {
                txtReview.setText("Following...");
            } else {
                txtReview.setText("Follow to receive updates about this party");
            }

        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    /**
     * Resets all four tabs to the unselected look, then highlights only the given one. position
     * must lie between 0 and 3, or the array access throws.
     */
    void changeTab(int position) {
        for (int i = 0; i < tabTitleRes.length; i++) {
            txtTabTitle[i].setBackgroundColor(Color.parseColor(UNSELECTION_BG));
            txtTabTitle[i].setTextColor(Color.parseColor(UNSELECTION_TEXT));
            tabContainer[i].setVisibility(View.GONE);
            layoutIndicator[i].setVisibility(View.GONE);
        }
        txtTabTitle[position].setBackgroundColor(Color.parseColor(SELECTION_BG));
        txtTabTitle[position].setTextColor(Color.parseColor(SELECTION_TEXT));
        layoutIndicator[position].setVisibility(View.VISIBLE);
        tabContainer[position].setVisibility(View.VISIBLE);
    }

    /**
     * Builds tabValues and three fresh content layouts from news and movieMedia. Online it runs
     * inside GetInfo.doInBackground; offline it runs on the UI thread. Each call replaces
     * photoContent, videosContent and newsContent, and the old views are dropped when setValues
     * clears the tabs.
     */
    void setTabValues() {
        try {
            for (int jsonArrayCount = 0; jsonArrayCount < tabValues.length; jsonArrayCount++) {
                tabValues[jsonArrayCount] = new JSONArray();
            }

            photoContent = new LinearLayout(activityContext);
            photoContent.setOrientation(LinearLayout.VERTICAL);
            videosContent = new LinearLayout(activityContext);
            videosContent.setOrientation(LinearLayout.VERTICAL);
            newsContent = new LinearLayout(activityContext);
            newsContent.setOrientation(LinearLayout.VERTICAL);

            // Index 3 shares the news array, so the number of news items decides whether the news
            // tab is shown.
            tabValues[3] = news;

            // Split media into photos (type 1) and videos (type 2)
            for (int i = 0; i < movieMedia.length(); i++) {
                JSONObject values = movieMedia.getJSONObject(i);
                String type = values.getString("media_type");

                // Entries whose media_type is neither "1" nor "2" are dropped.
                if (type.compareTo("1") == 0) {
                    JSONObject photos = new JSONObject();
                    photos.put(URL_KEY, values.getString("url"));
                    photos.put(CAPTION_KEY, values.getString("caption"));
                    tabValues[1].put(photos);
                } else if (type.compareTo("2") == 0) {
                    JSONObject videos = new JSONObject();
                    videos.put(URL_KEY, values.getString("url"));
                    videos.put(CAPTION_KEY, values.getString("caption"));
                    tabValues[2].put(videos);
                }
            }

            for (int array = 0; array < tabValues[3].length(); array++) {
                // Inflating with a null root gives the item no layout params until it is added to
                // newsContent below.
                LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.news_list_item, null);

                LinearLayout layoutFirst = (LinearLayout) view.findViewById(R.id.layout_first);
                LinearLayout layoutSecond = (LinearLayout) view.findViewById(R.id.layout_second);

                ImageView imgNewsFirst = (ImageView) view.findViewById(R.id.img_news_first);
                TextView txtNewsTitleFirst = (TextView) view.findViewById(R.id.txt_news_title_first);
                TextView txtNewsDateFirst = (TextView) view.findViewById(R.id.txt_news_date_first);

                ImageView imgNews = (ImageView) view.findViewById(R.id.img_news);
                TextView txtNewsTitle = (TextView) view.findViewById(R.id.txt_news_title);
                TextView txtNewsDesc = (TextView) view.findViewById(R.id.txt_news_desc);
                TextView txtNewsDate = (TextView) view.findViewById(R.id.txt_news_date);

                try {
                    // Only the compact second layout is shown. The first is filled too but stays
                    // hidden.
                    layoutFirst.setVisibility(View.GONE);
                    layoutSecond.setVisibility(View.VISIBLE);

                    JSONObject values = news.getJSONObject(array);
                    String newsId = values.getString("news_id");
                    String newsImage = values.getString("news_image");
                    String thumbImage = values.getString("poster_image");

                    // The news id set here is replaced by the item index a few lines below. The
                    // index is what the click handler sends as "position".
                    view.setContentDescription(newsId);

                    // A field holding the literal text "null" leaves its view unchanged.
                    if (values.getString("news_title").compareTo("null") != 0) {
                        txtNewsTitle.setText(values.getString("news_title"));
                        txtNewsTitleFirst.setText(values.getString("news_title"));
                    }

                    if (values.getString("description").compareTo("null") != 0) {
                        String txtDesc = values.getString("description");
                        // A 150-character description, for example, shows its first 110 characters
                        // followed by "..".
                        if (txtDesc.length() > 110) {
                            txtNewsDesc.setText(txtDesc.substring(0, 110) + "..");
                        } else {
                            txtNewsDesc.setText(txtDesc);
                        }
                    }

                    if (values.getString("added_date").compareTo("null") != 0) {
                        txtNewsDate.setText(Constants.getDate(values.getString("added_date")));
                        txtNewsDateFirst.setText(Constants.getDate(values.getString("added_date")));
                    }

                    imgNews.setImageResource(R.drawable.img_default_np);
                    imgNewsFirst.setImageResource(R.drawable.img_default_nd);
                    // Appending the index keeps the tag and key distinct when two items share an
                    // image URL.
                    imgNews.setTag(thumbImage + array);
                    imageLoader.loadImage(imgNews, thumbImage, "N", thumbImage + array);

                    imgNewsFirst.setTag(newsImage + array);
                    imageLoader.loadImage(imgNewsFirst, newsImage, "N", newsImage + array);

                    view.setContentDescription("" + array);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "000" marks an item that failed to load
                            if (v.getContentDescription().toString().compareTo("000") != 0) {

                                Constants.newsNotify = "0";
                                Intent details = new Intent(activityContext, NewsActivity.class);
                                details.putExtra("news", news.toString());
                                details.putExtra("position", v.getContentDescription().toString());

                                startActivity(details);
                            }
                        }
                    });

                } catch (Exception E) {
                    // The failed item is still added with whatever was filled before the error.
                    // Index strings never read "000" (index 0 gives "0"), so this marker cannot
                    // collide with a real position.
                    view.setContentDescription("000");
                    E.printStackTrace();
                }

                newsContent.addView(view);
                // After addView the item has default LinearLayout params, so they can be read
                // here. A 1 dp bottom margin is set on them, and the same params object is also
                // given to newsContent.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                layoutParams.bottomMargin = (int) Constants.dptoPX(1);
                newsContent.setLayoutParams(layoutParams);
            }

            // Lay out photos and videos two per row
            for (int arrayCount = 1; arrayCount < 3; arrayCount++) {
                // newRow stays null until the first item, so the first addRow call does nothing.
                LinearLayout newRow = null;

                for (int valueCount = 0; valueCount < tabValues[arrayCount].length(); valueCount++) {
                    // An even index closes the previous row and opens a new one. With three
                    // photos: index 0 opens row A, index 1 joins A, index 2 adds A to the tab and
                    // opens row B, and the last-item check then adds B.
                    if (valueCount % 2 == 0) {
                        addRow(arrayCount, newRow);

                        newRow = new LinearLayout(activityContext);
                        newRow.setOrientation(LinearLayout.HORIZONTAL);
                    }

                    LinearLayout rowContent = (LinearLayout) this.getLayoutInflater().inflate(R.layout.media_layout, null);
                    ImageView imgPhoto = (ImageView) rowContent.findViewById(R.id.img_photos);
                    ImageView imgOverlay = (ImageView) rowContent.findViewById(R.id.img_overlay);
                    TextView txtCaption = (TextView) rowContent.findViewById(R.id.txt_caption);

                    try {
                        JSONObject jsonValues = tabValues[arrayCount].getJSONObject(valueCount);

                        // Photo cells open ImageActivity with the tapped index plus the whole
                        // photo list and movieId.
                        if (arrayCount == 1) {
                            imgOverlay.setVisibility(View.GONE);
                            imgPhoto.setImageResource(R.drawable.img_default_mp);
                            imgPhoto.setTag(jsonValues.getString(URL_KEY) + valueCount);
                            imageLoader.loadImage(imgPhoto, jsonValues.getString(URL_KEY), "G", jsonValues.getString(URL_KEY) + valueCount);

                            rowContent.setContentDescription("" + valueCount);
                            rowContent.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent details = new Intent(activityContext, ImageActivity.class);
                                    details.putExtra("photoId", v.getContentDescription().toString());
                                    details.putExtra("movieId", movieId);
                                    details.putExtra("photoArray", tabValues[1].toString());
                                    details.putExtra("position", v.getContentDescription().toString());
                                    startActivity(details);
                                }
                            });

                        } else {
                            // Video cells show a play overlay and load the YouTube thumbnail path
                            // for the id. Tapping one opens the raw video URL with ACTION_VIEW.
                            // For example, "x?v=abc&t=5" gives the id "abc".
                            imgOverlay.setVisibility(View.VISIBLE);

                            String videoUrl = jsonValues.getString(URL_KEY);

                            // Take the video id from the "v=" parameter of the URL, up to the next
                            // "&" after it
                            String videoId;
                            if (videoUrl.compareTo("") != 0) {
                                if (videoUrl.indexOf("&", videoUrl.indexOf("v=")) != -1) {
                                    videoId = videoUrl.substring(videoUrl.indexOf("v=") + 2, videoUrl.indexOf("&", videoUrl.indexOf("v=")));
                                } else {
                                    videoId = videoUrl.substring(videoUrl.indexOf("v=") + 2);
                                }
                            } else {
                                videoId = "";
                            }

                            String thumbnailUrl = "http://img.youtube.com/vi/" + videoId + "/";

                            imgPhoto.setImageResource(R.drawable.img_default_mp);
                            imgPhoto.setTag(thumbnailUrl + valueCount);
                            loadImageUrl.loadImage(imgPhoto, thumbnailUrl, thumbnailUrl + valueCount);

                            rowContent.setContentDescription(videoUrl);
                            rowContent.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String video_path = v.getContentDescription().toString();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(video_path));
                                    startActivity(intent);
                                }
                            });
                        }

                        txtCaption.setText(jsonValues.getString(CAPTION_KEY));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The cell is added even when the try failed, leaving a default-image cell.
                    // Width 0 with weight 0.5 in a row whose weightSum is 1 gives each cell half
                    // the row, so a lone last cell keeps half width.
                    newRow.addView(rowContent);
                    rowContent.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rowContent.getLayoutParams();
                    layoutParams.width = 0;
                    layoutParams.weight = 0.5f;
                    layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

                    // The last item has to add its own row, because no later even index will do
                    // it.
                    if (valueCount + 1 == tabValues[arrayCount].length()) {
                        addRow(arrayCount, newRow);
                    }
                }
            }
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    /**
     * Attaches a finished row to the photo container for index 1 or the video container for index
     * 2; other indexes are ignored. A null row, as before the first item, is skipped. The params
     * are adjusted after addView because only then does the row have LinearLayout params.
     */
    void addRow(int arrayCount, LinearLayout newRow) {
        if (newRow != null) {
            newRow.setWeightSum(1f);
            if (arrayCount == 1) {
                photoContent.addView(newRow);
            } else if (arrayCount == 2) {
                videosContent.addView(newRow);
            }

            ((LinearLayout.LayoutParams) newRow.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
            ((LinearLayout.LayoutParams) newRow.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Sends one request per tap to the same endpoint whether following or unfollowing. The local
     * state changes only when the response code is "1".
     */
    public class InsertUserInterest extends AsyncTask<Void, Void, Void> {
        JSONObject response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoader();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Spaces become %20; nothing else in the URL is encoded.
                String stringUrl = Constants.JsonURL + "insertReview?accessKey=" + Constants.accessKey + "&movieId=" + movieId;
                stringUrl = stringUrl.replace(" ", "%20");

                JsonResponse jsonResponse = new JsonResponse();
                String responseString = jsonResponse.getResponseText(stringUrl, Constants.GET);
                // If the request or the parse fails, response stays null, and onPostExecute then
                // only hides the loader.
                response = new JSONObject(responseString);
            } catch (Exception E) {
                E.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                if (response != null) {
                    if (response.getString("code").compareTo("1") == 0) {
                        // Toggle follow state and adjust the displayed count
                        if (userRating.compareTo("0") == 0) {
                            userRating = "1";

                            try {

                                int like = Integer.parseInt(likeCount);
                                like++;
                                likeCount = "" + like;
                                int i = like / 1000;
                                String likes;
                                if (i < 1) {
                                    likes = "" + like;
                                } else {
                                    likes = i + "K";
                                }

                                txtLikeCount.setText(likes);
                            } catch (Exception E) {
                                E.printStackTrace();
                                txtLikeCount.setText("");
                            }

                            // Once following, the unfollow drawable is shown, and the follow
                            // drawable after unfollowing.
                            userRatingLayout.setBackgroundResource(R.drawable.img_unfollow);
                        } else if (userRating.compareTo("1") == 0) {
                            userRating = "0";

                            try {

                                int like = Integer.parseInt(likeCount);
                                like--;
                                likeCount = "" + like;
                                int i = like / 1000;
                                String likes;
                                if (i < 1) {
                                    likes = "" + like;
                                } else {
                                    likes = i + "K";
                                }

                                txtLikeCount.setText(likes);
                            } catch (Exception E) {
                                E.printStackTrace();
                                txtLikeCount.setText("");
                            }

                            userRatingLayout.setBackgroundResource(R.drawable.img_follow);
                        }

                        if (userRating.compareTo("1") == 0) {
                            txtReview.setText("Following...");
                        } else {
                            txtReview.setText("Follow to receive updates about this party");
                        }
                    } else {
                        // The server answered with a code other than "1", so nothing local
                        // changes.
                        Toast.makeText(activityContext, "Status not updated", Toast.LENGTH_LONG).show();
                    }
                }

            } catch (Exception E) {
                Toast.makeText(activityContext, Constants.unableReachServer, Toast.LENGTH_LONG).show();
                E.printStackTrace();
            }
            hideLoader();
        }
    }

    /**
     * Fetches the party's media, stores its movies and news in UserDB and reads them back by
     * movieId, so the online path uses the same rows as the offline one. The tab content is built
     * in the background, and onPostExecute attaches it on the UI thread.
     */
    public class GetInfo extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoader();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                String stringUrl = Constants.JsonURL + "movieMedias?accessKey=" + Constants.accessKey + "&movieId=" + movieId;
                stringUrl = stringUrl.replace(" ", "%20");

                JsonResponse jsonResponse = new JsonResponse();
                String responseString = jsonResponse.getResponseText(stringUrl, Constants.GET);
                JSONObject response = new JSONObject(responseString);

                if (response != null) {
                    if (response.getString("code").compareTo("1") == 0) {
                        JSONObject valuesArray = response.getJSONObject("values");
                        // userRating and likeCount are set only when the code is "1"; otherwise
                        // they keep their earlier values.
                        userRating = valuesArray.getString("userRating");
                        likeCount = valuesArray.getString("like_count");

                        JSONArray movies = valuesArray.getJSONArray("movies");
                        userDB.insertMovies(movies);

                        JSONArray newsArray = valuesArray.getJSONArray("news");
                        userDB.insertNews(newsArray);

                        // Media comes straight from the response and is not cached.
                        movieMedia = valuesArray.getJSONArray("movieMedia");

                        JSONArray movieArray = userDB.getMovies("0", "0", movieId);
                        if (movieArray.length() != 0) {
                            movieInfo = movieArray.getJSONObject(0);
                        }

                        news = userDB.getNews("0", "0", movieId);

                        // A fresh array on every run, so entries from an earlier fetch never carry
                        // over.
                        tabValues = new JSONArray[tabTitleRes.length];
                        setTabValues();
                    }
                }
            } catch (Exception E) {
                E.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // setValues runs even when the fetch failed. If nothing was loaded, movieInfo stays
            // null and the toast is shown.
            setValues();
            hideLoader();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics reports of the activity's start and stop are paired with onStart and onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the background work. A cancelled AsyncTask does not call
        // onPostExecute, so setValues and hideLoader are skipped. InsertUserInterest is not
        // cancelled here. A pause cancels nothing, so the screen still fills after a brief leave.
        if (getInfo != null) {
            getInfo.cancel(true);
        }
    }

    void showLoader() {
        // Both tasks share this overlay, so whichever task finishes first hides it.
        loader.setVisibility(View.VISIBLE);
    }

    void hideLoader() {
        loader.setVisibility(View.GONE);
    }
}
