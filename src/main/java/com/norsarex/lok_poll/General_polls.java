/*
 * Loads the general polls from a SOAP service and shows each one either as radio-button options
 * with a Vote button or as a table of percentage bars, depending on whether the local database has
 * recorded a vote on it. AsyncCallWS fetches the list in the background into parallel arrays
 * indexed by poll position, then builds the views from them on the UI thread. A Vote click starts
 * InsertGeneralVote and at once swaps that poll's options for results drawn from the counts
 * already loaded. When the request completes it records the poll locally and reloads the whole
 * list. Both tasks show the loader overlay before they run, and each load replaces all of the
 * shared arrays.
 */
package com.norsarex.lok_poll;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsarex.utilities.Constants;
import com.norsarex.utilities.DatabaseTable;
import com.norsarex.utilities.SOAP;

import org.ksoap2.serialization.SoapObject;

public class General_polls extends Activity {



    /**
     * questionList and questionId hold one entry per poll, indexed by the poll's position in the
     * last response; every array below uses that same index.
     */
    String[] questionList,questionId;
    /**
     * Each inner array comes from a comma-split string, so options "Yes,No" become {"Yes","No"}.
     * optionsId and optionsVoteCount are indexed by the same option position.
     */
    String[][] optionsList;
    String[][] optionsId;
    /**
     * The vote counts stay as strings and are parsed with Integer.parseInt both in the load loop
     * and in layoutInflate.
     */
    String[][] optionsVoteCount;
    int totalCount;
    /**
     * The radioGroup, txtQuestion and voteButton arrays are rebuilt on every load. Click handlers
     * find their poll by the position stored in the button's content description.
     */
    RadioGroup[] radioGroup;
    LinearLayout radioGroupLayout;
    TextView[] txtQuestion;
    RadioButton[] radioButton;
    Button[] voteButton;
    /**
     * Holds the most recently started vote request. Each InsertGeneralVote compares itself to this
     * field to decide whether it should reload the list.
     */
    InsertGeneralVote newtask;
    String selectedOption;
    Typeface typeFace;
    int  index;
    /**
     * A scratch value that layoutInflate overwrites for each option row.
     */
    float totalVotePercentage;
    /**
     * The sum of all option counts per poll, used as the denominator for the percentages.
     */
    int totalVote[];
    ImageView endLine;
    /**
     * Set to false when the load throws, so that onPostExecute shows a toast instead of building
     * the list.
     */
    Boolean isServerReachable = true;
    /**
     * Records the ids of questions already voted on. checkDB on a question id chooses between
     * showing results and showing options.
     */
    DatabaseTable dataBase = new DatabaseTable(this);

    private Tracker mTracker;
    RelativeLayout loader;
    ImageView imgLoader;
    TextView txtLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_polls);

        // Must be assigned before the font is loaded below and before the dimension lookups in
        // AsyncCallWS, because both read resources through this context.
        Constants.applicationContext = getApplicationContext();

        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        loader = (RelativeLayout) findViewById(R.id.loader);
        imgLoader = (ImageView) findViewById(R.id.img_loader);
        txtLoader = (TextView) findViewById(R.id.txt_loader);
        typeFace=Typeface.createFromAsset(Constants.applicationContext.getAssets(),"fonts/Dekers_Bold.ttf");
        txtLoader.setTypeface(typeFace);
        radioGroupLayout = (LinearLayout) findViewById(R.id.general_list_layout);

        // Runs after the loader views are found, because execute calls onPreExecute at once, and
        // that calls showLoader, which uses the loader field.
        AsyncCallWS task = new AsyncCallWS();
        //Call execute
        task.execute();


        ImageView imgBack = (ImageView) this.findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView imgShare = (ImageView) this.findViewById(R.id.img_share);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://play.google.com/store/apps/details?id=com.norsarex.lok_poll";
                String showText = url + " Vote for your favourite ";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, showText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getApplicationContext().getResources().getText(R.string.sendTo)));
            }
        });

        MyApplicationClass application = (MyApplicationClass) getApplication();
        Tracker mTracker = application.getTracker(MyApplicationClass.TrackerName.APP_TRACKER);
        mTracker.setScreenName("General Poll");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.enableAdvertisingIdCollection(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Appends one table row per option, each holding a progress bar set to that option's share of
     * the poll's total. For example, counts {"3","1"} give a total of 4 and bars of 75 and 25. The
     * int cast truncates fractions, so 2 votes out of 3 gives 66.
     */
    void layoutInflate(int indexValue, TableLayout table) {

        for (int i = 0; i < optionsList[indexValue].length; i++) {

            final View results = getLayoutInflater().inflate(R.layout.generalpoll, null);

            TableRow newRow = (TableRow) results.findViewById(R.id.displayRow);


            TextView optionname = (TextView) results.findViewById(R.id.optionName);

            optionname.setText(optionsList[indexValue][i]);

            // The float cast on the count makes this a float division; integer division would give
            // 0 for every option below the total.
            totalVotePercentage = (((float)Integer.parseInt(optionsVoteCount[indexValue][i]) / totalVote[indexValue]) * 100);

            // When a poll has no votes at all, 0/0 in float gives NaN rather than throwing, so the
            // bar is set to 0.
            if (Float.isNaN(totalVotePercentage))
                totalVotePercentage = 0;

            NumberProgressBar displayProgressBar = (NumberProgressBar) results.findViewById(R.id.progressBar);


            displayProgressBar.setProgress((int) totalVotePercentage);
            displayProgressBar.setReachedBarColor(Color.parseColor("#024800"));
            displayProgressBar.setProgressTextColor(Color.parseColor("#024800"));
            table.addView(newRow);


        }
    }


    /**
     * Sends one vote to the server. answerId and pollId must be set before execute. Completion
     * records the poll as voted once the server took the vote, then reloads the poll list.
     */
    class InsertGeneralVote extends AsyncTask<String, Void, Void> {

        /**
         * Only answerId is sent to the server. pollId is used only to record the vote locally in
         * onPostExecute.
         */
        String answerId, pollId;
        SoapObject soapObject;

        @Override
        protected Void doInBackground(String... params) {


            SOAP soap = new SOAP();
            SoapObject request = soap.getRequest("insertGeneralVote");
            request.addProperty("accessKey", Constants.accessKey);
            request.addProperty("answerId", answerId);
            // onPostExecute treats a null result as a vote that the server did not take, and
            // records nothing locally in that case.
            soapObject = soap.getValues(request);

            System.out.println("insertGeneralVote ===> " + soapObject);

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, covering the list until the reload hides
            // the loader again.
            showLoader();

        }

        @Override
        protected void onPostExecute(Void result) {
            // Recording the question locally makes checkDB show results instead of options on
            // every later load.
            if (soapObject != null)
                dataBase.UpdateQuestion(pollId);
            // Vote requests run one after another, so only the newest, which ends last, reloads.
            if (newtask != this)
                return;
            hideLoader();
            // The old views are cleared before reloading, so the new list does not append to the
            // one already shown.
            radioGroupLayout.removeAllViews();
            AsyncCallWS task = new AsyncCallWS();
            //Call execute
            task.execute();
        }



    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Reports the activity start to Google Analytics, paired with the stop report in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }


    @Override
    public void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


    /**
     * Shared by both tasks: each one shows the overlay in onPreExecute.
     */
    void showLoader()
    {
        loader.setVisibility(View.VISIBLE);
    }
    void hideLoader()
    {
        loader.setVisibility(View.GONE);
    }


    /**
     * Fetches the poll list on a background thread and fills the shared arrays. onPostExecute then
     * builds one view block per poll from those arrays on the UI thread.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {


        @Override
        protected Void doInBackground(String... params) {


            SOAP soap = new SOAP();
            SoapObject request = soap.getRequest("getGeneralPollsList");
            request.addProperty("accessKey", Constants.accessKey);
            try {
                SoapObject response = soap.getValues(request);
                System.out.println("RESPONSE " + response);

                // Each top-level property is one poll, so this count sizes every array allocated
                // below.
                totalCount = response.getPropertyCount();

                questionList = new String[totalCount];
                optionsList = new String[totalCount][];
                questionId = new String[totalCount];
                optionsId = new String[totalCount][];
                optionsVoteCount = new String[totalCount][];
                totalVote = new int[totalCount];


                for (int i = 0; i < totalCount; i++) {
                    SoapObject soapObject = (SoapObject) response.getProperty(i);
                    System.out.println("getConstituencyPollsList values =======> " + soapObject);
                    questionList[i] = soapObject.getProperty("question").toString();
                    questionId[i] = soapObject.getProperty("question_id").toString();
                    // options, options_id and counts are split the same way. The click handler and
                    // layoutInflate index them with the same option position, so the three lists
                    // must have matching lengths.
                    optionsList[i] = soapObject.getProperty("options").toString().split(",");
                    optionsId[i] = soapObject.getProperty("options_id").toString().split(",");
                    optionsVoteCount[i] = soapObject.getProperty("counts").toString().split(",");


                    for (int vote = 0; vote<optionsVoteCount[i].length;vote++)
                    {
                        // totalVote is a newly allocated array on each load, so every sum starts
                        // at 0. For example, counts "3,1" give a total of 4. A count that is not a
                        // number throws here and is caught below.
                        totalVote[i] += Integer.parseInt(optionsVoteCount[i][vote]);
                    }


                }


            } catch (Exception e) {
                // Any failure, whether a failed call, a missing property or an unparsable count,
                // ends the loop and marks the server as unreachable.
                e.printStackTrace();
                isServerReachable = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Connectivity is checked only after the fetch. Without a connection the activity
            // shows a toast and closes.
            if (Constants.checkInternetConnection()) {
                if (isServerReachable) {

                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // These arrays are created fresh for this build, so their indexes match the
                    // poll arrays filled by doInBackground.
                    radioGroup = new RadioGroup[totalCount];
                    txtQuestion = new TextView[totalCount];
                    voteButton = new Button[totalCount];
                    radioGroupLayout.removeAllViews();

                    for (int i = 0; i < totalCount; i++) {

                        // Each poll is a RadioGroup whose first child is the question text. Option
                        // children therefore start at index 1, which the click handler relies on
                        // when it maps the checked button to optionsId.
                        radioGroup[i] = new RadioGroup(General_polls.this);
                        txtQuestion[i] = new TextView(General_polls.this);
                        txtQuestion[i].setText(questionList[i]);
                        txtQuestion[i].setTextSize(16);
                        txtQuestion[i].setTextColor(Color.parseColor("#024800"));
                        radioGroup[i].addView(txtQuestion[i]);

                        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams1.leftMargin = 25;
                        txtQuestion[i].setLayoutParams(layoutParams1);

                        //Check database
                        if (dataBase.checkDB(questionId[i]))
                            //If true - Result
                        {
                            radioGroupLayout.removeView(radioGroup[i]);
                            TableLayout table = new TableLayout(General_polls.this);
                            table.setStretchAllColumns(true);

                            // Results are drawn from the counts in the last response.
                            layoutInflate(i, table);
                            radioGroup[i].addView(table);
                        } else
                        {
                     /*Radio button*/
                            for (int j = 0; j < optionsList[i].length; j++) {
                                radioButton = new RadioButton[optionsList[i].length];
                                radioButton[j] = new RadioButton(General_polls.this);
                                radioButton[j].setLayoutParams(param);
                                radioButton[j].setText(optionsList[i][j]);
                                radioGroup[i].addView(radioButton[j]);

                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                layoutParams.leftMargin = 30;
                                radioButton[j].setLayoutParams(layoutParams);
                            }
                    /*Button*/
                            voteButton[i] = new Button(General_polls.this);
                            radioGroup[i].addView(voteButton[i]);
                            voteButton[i].setBackgroundResource(R.drawable.vote);
                            // The dimensions are converted to pixels and truncated to int for the
                            // button's fixed size.
                            int height = (int) Constants.applicationContext.getResources().getDimension(R.dimen.value_30dp);
                            int width = (int) Constants.applicationContext.getResources().getDimension(R.dimen.value_110dp);
                            LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(width, height);
                            buttonParam.gravity = Gravity.CENTER;
                            voteButton[i].setLayoutParams(buttonParam);
                            voteButton[i].setContentDescription(Integer.toString(i));
                            voteButton[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    try {
                                        int radioBtnPos = Integer.parseInt(v.getContentDescription().toString());
                                        int checkedId = radioGroup[radioBtnPos].getCheckedRadioButtonId();
                                        View radioView = radioGroup[radioBtnPos].findViewById(checkedId);
                                        // indexOfChild gives the checked button's position among
                                        // the group's children, counting the question text at
                                        // index 0.
                                        int index = radioGroup[radioBtnPos].indexOfChild(radioView);
                                        RadioButton btn = (RadioButton) radioView;
                                        // Nothing selected makes getCheckedRadioButtonId return
                                        // -1, so radioView is null and getText throws
                                        // NullPointerException, which the catch below turns into
                                        // the "select an option" dialog. This must come before
                                        // the vote is sent, so that none is sent without a choice.
                                        selectedOption = (String) btn.getText();
                                        // Every vote is sent; the list reloads once, after the
                                        // newest request.
                                        newtask = new InsertGeneralVote();
                                        newtask.pollId = questionId[radioBtnPos];

                                        // The group's first child is the question text, so options start at 1
                                        newtask.answerId = optionsId[radioBtnPos][index - 1];
                                        newtask.execute();


                                        // The results appear immediately, before the server
                                        // replies, and are built from the counts already loaded,
                                        // so they leave out this vote until the list reloads.
                                        radioGroup[radioBtnPos].removeAllViews();
                                        radioGroup[radioBtnPos].addView(txtQuestion[radioBtnPos]);
                                        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        layoutParams1.leftMargin = 25;
                                        txtQuestion[radioBtnPos].setLayoutParams(layoutParams1);

                                        TableLayout table = new TableLayout(General_polls.this);
                                        table.setStretchAllColumns(true);
                                        layoutInflate(radioBtnPos, table);
                                        radioGroup[radioBtnPos].addView(table);
                                    } catch (NullPointerException e) {
//                             Alert dialog
                                        AlertDialog.Builder errorDialog = new AlertDialog.Builder(General_polls.this);
                                        errorDialog.setMessage("Please select an option and click Vote");
                                        errorDialog.setTitle("Error");
                                        errorDialog.setNeutralButton("Okay", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        // This dialog shows only when the NullPointerException
                                        // from an unselected group reaches the catch. No vote
                                        // request was started in that case.
                                        errorDialog.show();
                                    }

                                }
                            });
                        }
                        // The group is added to the list in both branches, after its contents have
                        // been built.
                        radioGroupLayout.addView(radioGroup[i]);

                        /*View to separate polls*/
                        endLine = new ImageView(General_polls.this);
                        int lineHeight = (int) Constants.applicationContext.getResources().getDimension(R.dimen.value_2dp);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineHeight);
                        params.setMargins(10, 20, 10, 0);
                        endLine.setBackgroundColor(Color.parseColor("#B2B1B2"));
                        endLine.setLayoutParams(params);

                        // Separators and groups alternate in radioGroupLayout, so removeAllViews
                        // clears both together on the next load.
                        radioGroupLayout.addView(endLine);
                    }




                } else
                {
                    // The loader is hidden after this toast as well as after a successful build,
                    // because hideLoader follows the whole inner if/else.
                    Toast.makeText(getApplicationContext(), "Server Not Reachable", Toast.LENGTH_LONG).show();
                } hideLoader();

            } else {
                Toast.makeText(getApplicationContext(), "Check Internet Connection", Toast.LENGTH_LONG).show();
                // finish closes the screen, so no empty list is left behind when there is no
                // connection.
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            // Shows the overlay on the UI thread before the background fetch starts.
            showLoader();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }


    @Override
    public void onBackPressed() {
        // Also called from the back arrow's click listener, so both the arrow and the system back
        // key leave the screen the same way.
        super.onBackPressed();
    }




}
