/*
 * Builds the home screen: an ad banner, analytics screen tracking, about and share buttons, and a
 * ViewPager of three tabs whose pages are HomeTabLayout fragments. onCreate reads the isExpires
 * and results extras. If Constants reports a connection, it starts GetMovieList; otherwise it
 * loads cached data straight from UserDB, or closes when Constants.isNotification is set.
 * GetMovieList downloads the movieFrames feed, stores it through UserDB and copies image base URLs
 * and lastCall into Constants. Its onPostExecute then reloads the arrays from UserDB and calls
 * setHomeTabAdapter. HomeTabAdapter reads the activity's upcoming and news fields when it is
 * constructed, so those fields must be filled before setHomeTabAdapter runs.
 */
package com.norsarex.lok_poll;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsarex.utilities.AnimFunctions;
import com.norsarex.utilities.Constants;
import com.norsarex.utilities.JsonResponse;
import com.norsarex.utilities.UserDB;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {
    /**
     * True only when the results extra equals "1"; HomeTabAdapter hands it to every tab fragment
     * it creates.
     */
    boolean isResult = false;
    Typeface typeFace;
    /**
     * Filled from UserDB just before each setHomeTabAdapter call; the adapter passes upcoming and
     * news to each fragment.
     */
    JSONArray languages,news,upcoming,current;
    UserDB userDB;
    GetMovieList getMovieList;
    RelativeLayout loader;
    ImageView imgLoader,imgAbout;
    TextView txtLoader;
    AnimFunctions animFunctions;
    Context activityContext;
    ViewPager viewPager;
    TabLayout tabLayout;
    HomeTabAdapter homeTabAdapter;
    String results;
    AdView adView;
    int width ;
    /**
     * Boxed flag; onCreate sets it to false whenever reading the extra throws.
     */
    Boolean isExpires;
    private Tracker mTracker;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
      // getExtras() is null for an intent started without extras, so the read is wrapped and any
      // failure counts as not expired.
      try {
          isExpires = getIntent().getExtras().getBoolean("isExpires");
      }
        catch (Exception E){
            E.printStackTrace();
            isExpires = false;
        }
        // The results extra is only read when not expired; an expired start keeps the default
        // isResult of false.
        if(!isExpires) {
            try {
                results = getIntent().getExtras().getString("results");
                // A missing results string makes compareTo throw, and the catch turns that into
                // false; any value other than "1", such as "0", also gives false.
                if (results.compareTo("1") == 0) {
                    isResult = true;
                } else {
                    isResult = false;
                }
            } catch (Exception E) {
                E.printStackTrace();
                isResult = false;
            }
        }
        activityContext=this;
        // Stored globally before the typeface below is loaded through
        // Constants.applicationContext's assets.
        Constants.applicationContext = getApplicationContext();
        userDB = new UserDB();
        animFunctions =  new AnimFunctions();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // One sixth of the screen width in pixels, e.g. a 1080 px wide display gives 180.
        width = displaymetrics.widthPixels/6;

        AdView adView = (AdView) findViewById(R.id.adView);

        AdRequest.Builder adBuilder = new AdRequest.Builder();

        AdRequest adRequest = adBuilder.build();

        adView.loadAd(adRequest);// Start loading the ad in the background.

        // Sends one screen-view hit named HomeScreen on the app tracker, then enables
        // advertising-id collection on that tracker.
        Tracker t = ((MyApplicationClass) getApplication()).getTracker(
                MyApplicationClass.TrackerName.APP_TRACKER);
        t.setScreenName("HomeScreen");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        t.enableAdvertisingIdCollection(true);
        imgAbout = (ImageView) findViewById(R.id.img_about);

        imgAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AboutUs always receives isExpires false here, whatever this screen was started
                // with.
                Intent i = new Intent(activityContext, AboutUs.class);
                i.putExtra("isExpires",false);
                startActivity(i);
            }
        });

            ImageView imgShare = (ImageView) findViewById(R.id.img_share);

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the store listing link followed by a short prompt as plain text through
                // the system chooser, titled with the sendTo string.
                String url = "https://play.google.com/store/apps/details?id=com.norsarex.lok_poll";
                String showText = url+" Vote for your favourite ";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, showText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getApplicationContext().getResources().getText(R.string.sendTo)));
            }
        });

        loader = (RelativeLayout) findViewById(R.id.loader);
        imgLoader = (ImageView) findViewById(R.id.img_loader);
        txtLoader = (TextView) findViewById(R.id.txt_loader);
        typeFace=Typeface.createFromAsset(Constants.applicationContext.getAssets(),"fonts/Dekers_Bold.ttf");

        txtLoader.setTypeface(typeFace);


        viewPager=(ViewPager) findViewById(R.id.view_pager);
        tabLayout=(TabLayout) findViewById(R.id.tab_layout);

        //Sets up the tabs to match the view pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Tab clicks move the pager, while the page-change listener registered just above moves
        // the tab indicator on swipes, keeping the two in step both ways.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        tabLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        tabLayout.setTabTextColors(Color.parseColor("#000000"),Color.parseColor("#000000"));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#024800"));
        tabLayout.setSelectedTabIndicatorHeight(6);

        // Online, the task fetches and stores data and then builds the tabs. Offline, cached
        // UserDB data is shown, unless Constants.isNotification is set, in which case the screen
        // shows a toast and finishes without building tabs.
        if (Constants.checkInternetConnection()) {
            getMovieList = new GetMovieList();
            // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
            // queueing on the serial default executor.
            getMovieList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
            else{
            if (!Constants.isNotification) {
                languages = userDB.getLanguages();
                // Same four UserDB queries as onPostExecute, so both paths give the tabs the same
                // data.
                news = userDB.getNews("0", "0", "0");
                upcoming = userDB.getMovies("2", "0", "0");
                current = userDB.getMovies("1", "0", "0");
                setHomeTabAdapter();
            }else {
                Toast.makeText(activityContext,"Please check your Internet Connection",Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
    /**
     * Each call builds a new adapter, and so new fragments, from the current upcoming and news
     * fields.
     */
    private void setHomeTabAdapter(){
        homeTabAdapter=new HomeTabAdapter(getSupportFragmentManager(),activityContext,isResult);
        viewPager.setAdapter(homeTabAdapter);
        // A limit of four on each side is more than the three tabs, so every tab page stays alive
        // while swiping.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views below must be
        // set after it; no auto-refresh, or notifyDataSetChanged below rebuilds them without those.
        tabLayout.setupWithViewPager(viewPager, false);

        // The loop bound of three matches the three names in HomeTabAdapter.
        for (int i = 0; i < 3; i++){
            tabLayout.getTabAt(i).setCustomView(homeTabAdapter.getTabView(i));
        }

        homeTabAdapter.notifyDataSetChanged();

    }

    /**
     * Shows the loader overlay while GetMovieList runs; hideLoader uses GONE so the overlay takes
     * no layout space afterwards.
     */
    void showLoader() {
        loader.setVisibility(View.VISIBLE);
    }

    void hideLoader() {
        loader.setVisibility(View.GONE);
    }

    /**
     * Fetches the movieFrames feed off the UI thread, showing the loader before and hiding it
     * after.
     */
    public class GetMovieList extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
            showLoader();
        }

        protected Void doInBackground(Void... params) {
            try {
                // The request carries the access key, the stored lastCall marker and the API key;
                // only spaces are escaped, as %20.
                String stringUrl = Constants.JsonURL + "movieFrames" + "?accessKey=" + Constants.accessKey+"&lastCall="+Constants.lastCall+"&apiKey="+Constants.apiKeyId;
                stringUrl = stringUrl.replace(" ", "%20");
                String responseString = new JsonResponse().getResponseText(stringUrl, Constants.GET);

                JSONObject response = new JSONObject(responseString);

                // Data is stored only when the response code is "1". Any other code, a failed
                // request or a parse error leaves UserDB unchanged, and onPostExecute still shows
                // whatever it holds.
                if (response != null) {

                    if (response.getString("code").compareTo("1") == 0) {

                        JSONObject valuesArray = response.getJSONObject("values").getJSONObject("movieFrames");

                        JSONArray languages = valuesArray.getJSONArray("languages");
                        JSONArray movies = valuesArray.getJSONArray("movies");
                        JSONArray news = valuesArray.getJSONArray("news");
                        JSONArray reviews = valuesArray.getJSONArray("reviews");
                        JSONArray mfReviews = valuesArray.getJSONArray("mf_review");
                        // Every backslash is stripped from the image base URLs before they are
                        // kept in Constants for later image loads.
                        Constants.strMoviesImageUrl = valuesArray.getString("movie_image_url").replace("\\", "");
                        Constants.strNewsImageUrl = valuesArray.getString("news_image_url").replace("\\", "");
                        Constants.strGalleryImageUrl = valuesArray.getString("gallery_image_url").replace("\\", "");
                        Constants.strLeaderImageUrl = valuesArray.getString("leader_image_url").replace("\\","");
                        // Saved for the lastCall parameter of the next request; if any earlier
                        // getString throws, the previous value stays.
                        Constants.lastCall = valuesArray.getString("lastCall");
                        Constants.adType = valuesArray.getString("adType");
                        // insertData runs before updateData writes the five arrays; both are
                        // inside the try, so a database exception is only logged.
                        userDB.insertData();
                        userDB.updateData(languages,movies,news,reviews,mfReviews);
                    }
                }
            } catch (Exception E) {
                E.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after every uncancelled fetch, success or not, and reads the
         * arrays back from UserDB rather than from the response.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            languages = userDB.getLanguages();
            news = userDB.getNews("0","0","0");
            upcoming = userDB.getMovies("2","0","0");
            current = userDB.getMovies("1","0","0");
            setHomeTabAdapter();
            hideLoader();

        }
    }


    /**
     * Creates all three fragments up front and keeps them in mFragments, so getItem returns the
     * same instances for the adapter's lifetime.
     */
    public class HomeTabAdapter extends FragmentPagerAdapter {
        String[]name={"Polling", "Parties", "News"};
        Context activityContext;
        boolean isResult;
        ArrayList<Fragment> mFragments;


        public HomeTabAdapter(FragmentManager fragmentManager, Context context, boolean result){
            super(fragmentManager);
            activityContext = context;
            isResult = result;
            mFragments = new ArrayList<Fragment>();
            mFragments.clear();

            // Every tab gets the same upcoming and news arrays; the position passed to newInstance
            // decides which one the fragment shows.
            for (int i = 0; i < name.length; i++) {
                try {
                    mFragments.add(
                            i, HomeTabLayout.newInstance(i, upcoming, news,activityContext, isResult,isExpires));
                }
                catch (Exception E){
                    E.printStackTrace();
                }
            }
        }

        @Override
        public Fragment getItem(int position){
            return mFragments.get(position);
        }

        @Override
        public int getCount(){
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position){
            return name[position];
        }

        /**
         * Inflates a custom tab label in the activity typeface. Tab 0 reads Results instead of
         * Polling when Constants.statusChange is "1" or "2", so "2" gives Results and "0" gives
         * Polling; the other tabs always use their name.
         */
        public View getTabView(int position) {
            View v = LayoutInflater.from(activityContext).inflate(R.layout.tab_layout, null);
            TextView tv = (TextView) v.findViewById(R.id.txt_tab);
            if(position==0){
                if(Constants.statusChange.compareTo("1")==0||Constants.statusChange.compareTo("2")==0){
                    tv.setText("Results");
                }else{
                    tv.setText(name[position]);
                }
            }else {
                tv.setText(name[position]);
            }

            tv.setTypeface(typeFace);
            return v;


        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fetch still running stores its data but builds no tabs on this destroyed activity.
        if (getMovieList != null)
            getMovieList.cancel(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so GoogleAnalytics sees when this activity
        // starts and stops.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
