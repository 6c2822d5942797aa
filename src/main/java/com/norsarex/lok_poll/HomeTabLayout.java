/*
 * Renders one home tab, chosen by position. Position 0 shows a polling menu of four image buttons,
 * 1 a grid of parties from the upcoming array, and 2 a news list from the news array. onCreateView
 * first makes only the view for its position visible. It then checks for expiry or empty data and
 * swaps that view for an error text. Each grid and list cell stores an id in its content
 * description, and the click listeners read it to decide whether to open a detail screen; "0"
 * marks a cell whose JSON failed to parse.
 */
package com.norsarex.lok_poll;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norsarex.utilities.Constants;
import com.norsarex.utilities.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeTabLayout extends Fragment {
    /**
     * Bundle key for the position; its presence is what tells onCreate that saved state exists.
     */
    private static final String KEY_CONTENT = "HOMETAB";
    int position;
    Context activityContext;
    boolean isResult;
    /**
     * Sent as the isResult extra to the constituency and party screens; onCreateView sets it to
     * "2" or "1" from Constants.statusChange.
     */
    String value="1";
    ImageLoader imageLoader;
    /**
     * upcoming feeds the parties grid on tab 1, and news feeds the news list on tab 2 and is also
     * passed whole to NewsActivity.
     */
    JSONArray upcoming,news;
    boolean isExpires;

    public HomeTabLayout() {
    }

    /**
     * Arguments are kept in fields, not in a Bundle. Position, the arrays and the expiry flag are
     * saved across recreation, so a fragment rebuilt by the system through the empty constructor
     * gets them back in onCreate, and the activity it is attached to as its context.
     */
    public static HomeTabLayout newInstance(int position,JSONArray array,JSONArray news, Context context, boolean result,boolean isExpires) {
        HomeTabLayout fragment = new HomeTabLayout();
        fragment.position=position;
        fragment.upcoming = array;
        fragment.news = news;
        fragment.activityContext=context;
        fragment.isResult=result;
        fragment.isExpires = isExpires;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what onSaveInstanceState wrote.
        if(savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            position = savedInstanceState.getInt(KEY_CONTENT);
            isExpires = savedInstanceState.getBoolean("isExpires");
            try {
                // A null array was saved as the text "null", which JSONArray rejects. The catch
                // then leaves the field null, news is not read at all, and the tab shows its
                // yet-to-be-updated message.
                upcoming = new JSONArray(savedInstanceState.getString("upcoming"));
                news = new JSONArray(savedInstanceState.getString("news"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Always replaced by the attached activity, because a fragment rebuilt through the empty
        // constructor has no stored context.
        activityContext = getActivity();
        imageLoader = new ImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every tab inflates the same layout holding all three content views plus the error text;
        // visibility alone decides which one shows.
        View parentView = inflater.inflate(R.layout.home_tab_layout, container, false);
        TextView txtErrorMessage = (TextView) parentView.findViewById(R.id.txt_error_message);
        GridView gridParties = (GridView) parentView.findViewById(R.id.parties_grid);
        ListView listNews = (ListView) parentView.findViewById(R.id.news_list);
        ScrollView pollingLayout = (ScrollView) parentView.findViewById(R.id.polling_layout);
        LinearLayout resultHideLayout = (LinearLayout) parentView.findViewById(R.id.result_hide_layout);
        ImageView generalPolls = (ImageView) parentView.findViewById(R.id.generalpolls);
        ImageView constituencyPolls = (ImageView) parentView.findViewById(R.id.constituencyPolls);
        ImageView stateWiseReports = (ImageView) parentView.findViewById(R.id.statewise);
        ImageView partyWiseReports = (ImageView) parentView.findViewById(R.id.partywise);

        // statusChange "1" or "2" means results mode: value becomes "2" and resultHideLayout is
        // hidden. Any other status gives "1" and shows it.
        if(Constants.statusChange .compareTo("1")==0||Constants.statusChange.compareTo("2")==0){
            value = "2";
            resultHideLayout.setVisibility(View.GONE);
        }else{
            value = "1";
            resultHideLayout.setVisibility(View.VISIBLE);
        }
        generalPolls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // General_polls gets no extras, unlike the constituency and party-wise screens.
                Intent i = new Intent(activityContext,General_polls.class);
                startActivity(i);
            }
        });

        constituencyPolls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activityContext,Constituency_polls.class);
                Bundle b =new Bundle();
                // Passes value rather than the isResult field, so the extra follows
                // Constants.statusChange as read when this view was created.
                b.putString("isResult",value);
                i.putExtras(b);
                startActivity(i);
            }
        });

        stateWiseReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activityContext, StateWiseReport.class));
            }
        });

        partyWiseReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activityContext, PartyWiseReport.class);
                Bundle b =new Bundle();
                b.putString("isResult",value);
                i.putExtras(b);
                startActivity(i);
            }
        });

        // One try covers the listener setup and every visibility step. An exception midway skips
        // the remaining visibility changes, but the view is still returned.
        try{
            gridParties.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The content description is the movie_id set in PartiesAdapter.getView, or
                    // "0" for an unparsable item, which opens nothing.
                    if(view.getContentDescription().toString().compareTo("0")!=0) {
                        Intent details = new Intent(activityContext, PartiesDetailActivity.class);
                        details.putExtra("movieId", view.getContentDescription().toString());
                        startActivity(details);
                    }

                }
            });

            listNews.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Resets Constants.newsNotify, then passes the entire news array as JSON text
                    // plus the tapped position as a string, rather than only the tapped item.
                    if(view.getContentDescription().toString().compareTo("0")!=0) {
                        Constants.newsNotify = "0";
                        Intent details = new Intent(activityContext, NewsActivity.class);
                        details.putExtra("news", news.toString());
                        details.putExtra("position", position + "");
                        startActivity(details);
                    }

                }
            });

        // First pass shows the view for this position; the checks below override it for expiry or
        // empty data. A position outside 0 to 2 leaves all three views as inflated.
        if (position == 0) {
            listNews.setVisibility(View.INVISIBLE);
            gridParties.setVisibility(View.INVISIBLE);
            pollingLayout.setVisibility(View.VISIBLE);

        }else if(position == 1){
            pollingLayout.setVisibility(View.INVISIBLE);
            listNews.setVisibility(View.INVISIBLE);
            gridParties.setVisibility(View.VISIBLE);
            // The adapter is set even for an empty array; the check below then hides the grid
            // behind the error text.
            PartiesAdapter partiesAdapter = new PartiesAdapter(activityContext,upcoming);
            gridParties.setAdapter(partiesAdapter);
            partiesAdapter.notifyDataSetChanged();
        }
        else if(position == 2) {
            pollingLayout.setVisibility(View.INVISIBLE);
            gridParties.setVisibility(View.INVISIBLE);
            listNews.setVisibility(View.VISIBLE);
            NewsAdapter newsAdapter = new NewsAdapter(activityContext,news);
            listNews.setAdapter(newsAdapter);
            newsAdapter.notifyDataSetChanged();

        }

            if (position == 0) {
                // When expired, the polling menu is replaced by Constants.showText.
                if(isExpires){
                    pollingLayout.setVisibility(View.INVISIBLE);
                    txtErrorMessage.setVisibility(View.VISIBLE);
                    txtErrorMessage.setText(Constants.showText);
                }else {
                    pollingLayout.setVisibility(View.VISIBLE);
                    txtErrorMessage.setVisibility(View.INVISIBLE);
                }
            }

            if (position == 1) {
                // A null or empty array hides the grid and shows a fixed message; for example,
                // length 0 gives Parties yet to be updated.
                if(upcoming==null||upcoming.length()==0) {
                    gridParties.setVisibility(View.INVISIBLE);
                    txtErrorMessage.setVisibility(View.VISIBLE);
                    txtErrorMessage.setText("Parties yet to be updated");
                }else {
                    gridParties.setVisibility(View.VISIBLE);
                    txtErrorMessage.setVisibility(View.GONE);
                }
            }

            if (position == 2) {
                // Same rule for news: null or length 0 shows News yet to be updated instead of the
                // list.
                if(news==null||news.length()==0) {
                    listNews.setVisibility(View.INVISIBLE);
                    txtErrorMessage.setVisibility(View.VISIBLE);
                    txtErrorMessage.setText("News yet to be updated");
                }else {
                    listNews.setVisibility(View.VISIBLE);
                    txtErrorMessage.setVisibility(View.GONE);
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        return parentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads these back.
        outState.putInt(KEY_CONTENT,position);
        // Arrays are saved as JSON text; a null field is written as the string "null".
        outState.putString("upcoming", String.valueOf(upcoming));
        outState.putString("news", String.valueOf(news));
        outState.putBoolean("isExpires", isExpires);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * getItem returns null and getItemId returns 0, so item clicks identify a party only through
     * the cell's content description.
     */
    public class PartiesAdapter extends BaseAdapter {

        JSONArray upcomingArray;
        Context activityContext;
        LayoutInflater mInflater;
        ImageLoader imageLoader;

        public PartiesAdapter(Context context, JSONArray upcoming){
            upcomingArray = upcoming;
            activityContext = context;
            mInflater = (LayoutInflater) activityContext.getSystemService(activityContext.LAYOUT_INFLATER_SERVICE);
            imageLoader = new ImageLoader();
        }

        @Override
        public int getCount() {
            // A null array counts as zero cells.
            return upcomingArray !=null ? upcomingArray.length():0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

                // Every call inflates a fresh cell and does not reuse convertView, so no text or
                // tag carries over from an earlier item.
                convertView = mInflater.inflate(R.layout.parties_list_item, parent, false);
            ImageView imgPoster = (ImageView) convertView.findViewById(R.id.img_poster);

            try {
                JSONObject values = upcomingArray.getJSONObject(position);
                String movieId = values.getString("movie_id");
                String movieImage = values.getString("poster_image");

                convertView.setContentDescription(movieId);

                // The placeholder shows until ImageLoader sets the poster. The tag is the same key
                // passed to loadImage, e.g. poster a.jpg at position 3 gives a.jpg3.
                imgPoster.setImageResource(R.drawable.img_default_pp);
                imgPoster.setTag(movieImage+position);
                imageLoader.loadImage(imgPoster,movieImage,"P",movieImage+position);

            } catch (Exception E) {
                // A missing key marks the cell "0", which the grid's click listener ignores.
                convertView.setContentDescription("0");
                E.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Row 0 uses the first layout, with news_image, title and date. Later rows use the second
     * layout, with the poster_image thumbnail, title, shortened description and date.
     */
    public class NewsAdapter extends BaseAdapter {

        JSONArray newsArray;
        Context activityContext;
        LayoutInflater mInflater;
        ImageLoader imageLoader;

        public NewsAdapter(Context context,JSONArray news){
            newsArray = news;
            activityContext = context;
            mInflater = (LayoutInflater) activityContext.getSystemService(activityContext.LAYOUT_INFLATER_SERVICE);
            imageLoader = new ImageLoader();
        }

        @Override
        public int getCount() {
            // A null array counts as zero rows.
            return newsArray!=null?newsArray.length():0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            convertView = mInflater.inflate(R.layout.news_list_item, parent, false);
            LinearLayout layoutFirst = (LinearLayout) convertView.findViewById(R.id.layout_first);
            LinearLayout layoutSecond = (LinearLayout) convertView.findViewById(R.id.layout_second);
            ImageView imgNewsFirst = (ImageView) convertView.findViewById(R.id.img_news_first);
            TextView txtNewsTitleFirst = (TextView) convertView.findViewById(R.id.txt_news_title_first);
            TextView txtNewsDateFirst = (TextView) convertView.findViewById(R.id.txt_news_date_first);
            ImageView imgNews = (ImageView) convertView.findViewById(R.id.img_news);
            TextView txtNewsTitle = (TextView) convertView.findViewById(R.id.txt_news_title);
            TextView txtNewsDesc = (TextView) convertView.findViewById(R.id.txt_news_desc);
            TextView txtNewsDate = (TextView) convertView.findViewById(R.id.txt_news_date);

            try {
                // Only one of the two layouts is visible per row, but both are filled below.
                if (position == 0) {

                    layoutFirst.setVisibility(View.VISIBLE);
                    layoutSecond.setVisibility(View.GONE);

                } else {
                    layoutSecond.setVisibility(View.VISIBLE);
                    layoutFirst.setVisibility(View.GONE);
                }
                JSONObject values = newsArray.getJSONObject(position);
                String newsId = values.getString("news_id");
                String newsImage = values.getString("news_image");
                String thumbImage = values.getString("poster_image");


                convertView.setContentDescription(newsId);

                // A field whose value reads "null" is skipped, so the layout's default text stays
                // in place.
                if (values.getString("news_title").compareTo("null")!=0) {
                    txtNewsTitle.setText(values.getString("news_title"));
                    txtNewsTitleFirst.setText(values.getString("news_title"));
                }

                if (values.getString("description").compareTo("null")!=0) {
                    String txtDesc = values.getString("description");
                    // Descriptions over 110 characters are cut to the first 110 plus "..", e.g. a
                    // 150-character text shows as 112 characters.
                    if(txtDesc.length()>110)
                    txtNewsDesc.setText(txtDesc.substring(0,110)+"..");
                    else txtNewsDesc.setText(txtDesc);

                }

                if (values.getString("added_date").compareTo("null")!=0) {
                    // The same formatted date goes to both layouts, since either one may be the
                    // visible one.
                    txtNewsDate.setText(Constants.getDate(values.getString("added_date")));
                    txtNewsDateFirst.setText(Constants.getDate(values.getString("added_date")));
                }


                // Both images are requested for every row, each with its own image-plus-position
                // tag, e.g. b.png at row 0 gives b.png0.
                imgNews.setImageResource(R.drawable.img_default_np);
                imgNewsFirst.setImageResource(R.drawable.img_default_nd);
                imgNews.setTag(thumbImage+position);
                imageLoader.loadImage(imgNews,thumbImage,"N",thumbImage+position);

                imgNewsFirst.setTag(newsImage+position);
                imageLoader.loadImage(imgNewsFirst, newsImage, "N",newsImage+position);

            } catch (Exception E) {
                // Any missing key marks the row "0", which the news click listener ignores.
                convertView.setContentDescription("0");
                E.printStackTrace();
            }

            return convertView;
        }
    }
}
