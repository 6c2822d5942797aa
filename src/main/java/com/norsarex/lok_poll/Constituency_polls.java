/*
 * Shows poll figures for every constituency of a state picked from a spinner, in one of two modes
 * chosen by Constants.showPage. Picking a state starts a background SOAP request for that state's
 * 1-based id, and the response is parsed into parallel arrays indexed by constituency. A second
 * level of each array is indexed by option. Once the request ends, displayChange rebuilds
 * radioLayout on the UI thread, adding a title, one row per option and a divider line for each
 * constituency. The arrays and totalCount are written by the worker thread and read afterwards by
 * the UI thread.
 */
package com.norsarex.lok_poll;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsarex.utilities.Constants;
import com.norsarex.utilities.Database;
import com.norsarex.utilities.DatabaseTable;
import com.norsarex.utilities.ImageLoader;
import com.norsarex.utilities.SOAP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class Constituency_polls extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

	Spinner spinner;
	LinearLayout scrollLayout,radioLayout;
	ImageView endLine;
	/**
	 * Parallel by constituency index: entry i of each array belongs to the i-th property of the
	 * last response.
	 */
	String[] constituencyId,constituencyName;
	/**
	 * Inner arrays are split from separate comma lists, so voteCount and optionsId may differ in
	 * length from optionsList. logoName and candidateImage are sized to match optionsList.
	 */
	String[][] optionsList,optionsId,voteCount,candidateImage;
	/**
	 * Sum of the numeric counts of each constituency; used as the denominator of every row's
	 * percentage.
	 */
	int[] totalVote;
	TextView[] otherConsQuestion;
	private NumberProgressBar progreso;
	Context activityContext;
    /**
     * Built when the field is initialised and closed in onDestroy.
     */
    DatabaseTable data = new DatabaseTable(this);

    ImageView imgLoader;
    RelativeLayout loader;
	String[][] logoName;
	ImageLoader imageLoader;
	private Tracker mTracker;

	TextView txtLoader;
	Typeface typeFace;

	String selectState;
	/**
	 * stateId is the spinner position plus one and is sent as the request's stateId. totalCount is
	 * the number of constituencies in the last response, or 0 after a failed load.
	 */
	int stateId, totalCount;
	public  String TAG;
	private ObjectAnimator progressAnimator;

	Database dbase;
	AsyncCallWSConsPoll task;

	/**
	 * A single field reused for every row, so after drawing it holds only the last row's value.
	 */
	float totalVotePercentage;

	protected void onCreate(Bundle savedInstanceState)
	{

		// The database is prepared before super.onCreate. If it fails, an Error is thrown instead
		// of the activity continuing without data.
		try {
			dbase = new Database(this);
			dbase.createdatabase();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw new Error("Unable to create database");
		}

		// Window features must be requested before setContentView, so these come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_constituency_polls);
        // Set before later use: otherConstituency reads it for the divider height, and it is also
        // used for the font below.
        Constants.applicationContext=getApplicationContext();

		imageLoader=new ImageLoader();

		// Load ads into Banner Ads
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		activityContext=getApplicationContext();
		String passedEx="";

        // The "isResult" extra chooses the mode: "1" loads the running poll, any other number
        // loads final results. A missing extra or a non-number is caught, so Constants.showPage
        // keeps whatever value it already had.
        try{
            passedEx=this.getIntent().getExtras().getString("isResult");
            Constants.showPage=Integer.parseInt(passedEx);
		}
		catch (Exception E){


            E.printStackTrace();

		}





		spinner = (Spinner) findViewById(R.id.constSpinner);
		loader= (RelativeLayout)findViewById(R.id.loader);
		imgLoader=(ImageView)findViewById(R.id.img_loader);
		txtLoader=(TextView)findViewById(R.id.txt_loader);

		typeFace=Typeface.createFromAsset(Constants.applicationContext.getAssets(), "fonts/Dekers_Bold.ttf");
		txtLoader.setTypeface(typeFace);






		scrollLayout = (LinearLayout) findViewById(R.id.spinner_layout);
		// Built in code and placed inside spinner_layout; every constituency view is added here
		// and cleared on each refresh.
		radioLayout = new LinearLayout(Constituency_polls.this);
		radioLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

        scrollLayout.addView(radioLayout, params);


		// Only fills and positions the spinner. No request is made here, because loading starts
		// only from onItemSelected.
		loadState();

		ImageView imgBack = (ImageView) findViewById(R.id.img_back);

		imgBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				onBackPressed();

			}
		});

		final ImageView imgShare = (ImageView) findViewById(R.id.img_share);


		imgShare.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The shared text is the store link followed by a short prompt to vote.
				String ShowText,defaultText="https://play.google.com/store/apps/details?id=com.norsarex.lok_poll";


				ShowText=defaultText + " Vote for your favourite ";
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, ShowText);


				sendIntent.setType("text/plain");

				startActivity(Intent.createChooser(sendIntent, getApplicationContext().getResources().getText(R.string.sendTo)));

			}

		});

		// Obtain the shared Tracker instance.
		MyApplicationClass application = (MyApplicationClass) getApplication();
		// Reports one screen view under the name "Constituency Poll".
		Tracker t = application.getTracker(MyApplicationClass.TrackerName.APP_TRACKER);
		t.setScreenName("Constituency Poll");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		t.enableAdvertisingIdCollection(true);

	}

	private void loadState() {

		// The database is read only when the shared state list is empty. Its entries are then
		// copied into a fresh list for the adapter.
		if(Constants.States.size()==0)dbase.getStates();

		// Creating adapter for spinner
		List<String> statelist = new ArrayList<String>();


		statelist.addAll(Constants.States);




	 // Drop down layout style
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.spinner_list,R.id.txt_spinner, statelist);
		dataAdapter.setDropDownViewResource(R.layout.spinner_list);
		spinner.setAdapter(dataAdapter);
		// The spinner opens on Constants.selectedState. If that name is at index 4, stateId
		// becomes 5. If it is absent, getPosition returns -1 and stateId becomes 0.
		int spinnerPosition = dataAdapter.getPosition(Constants.selectedState);
		spinner.setSelection(spinnerPosition);
		stateId=dataAdapter.getPosition(Constants.selectedState)+1;

		// The listener is set after setSelection.
		spinner.setOnItemSelectedListener(this);

	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		selectState = parent.getItemAtPosition(position).toString();
		// Read later by doInBackground on the worker thread; picking the first state gives stateId
		// 1.
		stateId=position+1;

        System.out.println("stateId "+stateId);

		// A new task per selection, since an AsyncTask instance can be executed only once. One still
		// running is cancelled, so no older result is shown while this one fills the arrays.
		if (task != null) task.cancel(false);
		task = new AsyncCallWSConsPoll();
		task.execute();

	}


	private void displayChange() {

		// Clearing first means rows of the previously chosen state don't stay above the new ones.
		radioLayout.removeAllViews();
		

		// Relies on totalCount and the arrays coming from the same response.
		for (int c = 0; c < totalCount; c++) {
			
			otherConstituency(c);

		}


	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private class AsyncCallWSConsPoll extends AsyncTask<String, Void, Void> {
		/**
		 * The request object, built with the operation name and then filled with properties.
		 */
		SoapObject ConstituencyPollsList;
		/**
		 * Stays true unless the request or the parsing throws.
		 */
		boolean isServerReachable = true;

		@Override
		protected Void doInBackground(String... params) {

			SOAP soap = new SOAP();

            System.out.println("Constants.showPage "+ Constants.showPage+"  StateId"+stateId+"Constants.accessKey "+ Constants.accessKey);


			// Mode 1 asks for getConstituencyPollsList; any other mode asks for
			// getConstFinalResults. Both carry the same accessKey and stateId.
			if (Constants.showPage == 1) {

				ConstituencyPollsList = soap.getRequest("getConstituencyPollsList");

			}

			else {
				ConstituencyPollsList = soap.getRequest("getConstFinalResults");

			}

			ConstituencyPollsList.addProperty("accessKey",
					Constants.accessKey);
			ConstituencyPollsList.addProperty("stateId",
					stateId);

			try {
				
				SoapObject response = soap.getValues(ConstituencyPollsList);

			

				// The response holds one property per constituency.
				totalCount = response.getPropertyCount();



				// All arrays are allocated anew for each response, replacing those of the previous
				// state.
				constituencyId = new String[totalCount];
				constituencyName = new String[totalCount];
				optionsList = new String[totalCount][];
				optionsId = new String[totalCount][];
				voteCount = new String[totalCount][];
				totalVote = new int[totalCount];
				otherConsQuestion = new TextView[totalCount];
				logoName = new String[totalCount][];
				candidateImage = new String[totalCount][];

					System.out.println("Constituency Polls response " + response);

				for (int i = 0; i < totalCount; i++) {

					SoapObject values = (SoapObject) response.getProperty(i);

					System.out.println("getConstituencyPollsList values =======> "+ values);


					constituencyId[i] = values.getProperty("constituency_id")
							.toString();
					constituencyName[i] = values.getProperty(
							"constituency").toString();
					// Each field is a comma list: "A,B,C" gives three options. An option equal to
					// "anyType{}" is later drawn as a notice instead of a row.
					optionsList[i] = values.getProperty("options")
							.toString().split(",");
					optionsId[i] = values.getProperty("options_id")
							.toString().split(",");
					voteCount[i] = values.getProperty("counts")
							.toString().split(",");


                    // When img_candidate is absent or unreadable, candidateImage[i] holds no names
                    // and parsing of this constituency continues. Like logoName, it is cut or
                    // padded with nulls to the option count.
                    candidateImage[i] = new String[optionsList[i].length];
                    try {
                        // Arrays.copyOf cuts or pads to the option count. With two names and three
                        // options the result is [a, b, null], and a null name keeps the default
                        // picture.
                        candidateImage[i] = Arrays.copyOf(values.getProperty("img_candidate")
                                .toString().split(","), optionsList[i].length);

                        System.out.println("candidateImage[i] Length "+candidateImage[i].length);

                    } catch (Exception E) {

                        E.printStackTrace();

                    }


					for (int j = 0; j < voteCount[i].length; j++) {


						try{

							// Each totalVote entry starts at 0 in the freshly allocated array.
							totalVote[i] += Integer.parseInt(voteCount[i][j]);
						}
						catch (NumberFormatException E){
							// A count that is not a number adds nothing. For "2,x,5" the total
							// is 7.
						}

					}
					// Sized to the option count as a fallback. The logos list replaces it when
					// present, cut or padded with nulls to the same count.
					logoName[i] = new String[optionsList[i].length];
					try {
						logoName[i] = Arrays.copyOf(values.getProperty("logos")
								.toString().split(","), optionsList[i].length);
					}
					catch (Exception E){

						E.printStackTrace();
					}

				}
			} catch (Exception E) {

				E.printStackTrace();
				// Nothing of a failed load is shown: no rows, and a toast in onPostExecute.
				totalCount = 0;
				isServerReachable = false;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {


			// Connectivity is checked after the request has finished. Without a network only a
			// toast appears, and no rows are redrawn.
			if (checkInternetConnection()) {

				try {

					// A failure while drawing is printed and skipped, so the loader is still
					// hidden below.
					displayChange();



				} catch (Exception E) {

					E.printStackTrace();

				}
				hideLoader();
				if (!isServerReachable)
					Toast.makeText(getApplicationContext(), "Server Not Reachable", Toast.LENGTH_LONG).show();

			} else

				Toast.makeText(getApplicationContext(), "Check Internet Connection",Toast.LENGTH_LONG).show();
		


		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the overlay covers the screen during
			// the request.
			showLoader();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}

	/**
	 * Appends to radioLayout the views of one constituency: a bold name, one inflated row or
	 * notice per option, then a grey divider.
	 */
	private void otherConstituency(int Position) {



        otherConsQuestion[Position] = new TextView(this);
        otherConsQuestion[Position].setText(constituencyName[Position]);
        otherConsQuestion[Position].setTypeface(null, Typeface.BOLD);
        otherConsQuestion[Position].setTextColor(Color.parseColor("#024800"));
        otherConsQuestion[Position].setTextSize(TypedValue.COMPLEX_UNIT_PX,activityContext.getResources().getDimension(R.dimen.value_18dp));
        otherConsQuestion[Position].setGravity(Gravity.CENTER);
        otherConsQuestion[Position].setPadding(15, 10, 0, 0);

        // Adding constituency title to Linear layout
        radioLayout.addView(otherConsQuestion[Position]);

            int lineHeight;
            for (int j = 0; j < optionsList[Position].length; j++) {

                if (optionsList[Position][j].compareTo("anyType{}")!=0) {
                    View results = getLayoutInflater().inflate(
                            R.layout.private_members, null);
                    final ImageView partySymbol = (ImageView) results.findViewById(R.id.img_party_symbol);

					partySymbol.setImageResource(R.drawable.img_default_pp);
                    // The tag is the image name followed by the option index, and the same key is
                    // given to loadImage. A name "abc" at index 2 gives "abc2", while a null name
                    // gives "null2" and no load.
                    partySymbol.setTag(logoName[Position][j] + "" + j);

					if (logoName[Position][j] != null)
						imageLoader.loadImage(partySymbol,logoName[Position][j],"P",logoName[Position][j]+""+j);

                    final ImageView candImage = (ImageView) results.findViewById(R.id.img_candidate);
                    candImage.setVisibility(View.VISIBLE);
                    candImage.setImageResource(R.drawable.img_default_candidate);
                    // Candidate pictures use the same tag scheme as the party logos, with the "L"
                    // kind.
                    candImage.setTag(candidateImage[Position][j] + "" + j);

					if (candidateImage[Position][j] != null)
						imageLoader.loadImage(candImage,candidateImage[Position][j],"L",candidateImage[Position][j]+""+j);

                    TextView partyname = (TextView) results.findViewById(R.id.partyName);
                    partyname.setTextColor(Color.parseColor("#024800"));
                    partyname.setText(optionsList[Position][j]);


                    // Progress Layout
                    RelativeLayout partylead = (RelativeLayout) results.findViewById(R.id.partylead);
                    // The lead layout is hidden and the extra layout shown, so each row shows a
                    // bar with either a percentage or a count.
                    partylead.setVisibility(View.GONE);

                    RelativeLayout extraLayout = (RelativeLayout) results.findViewById(R.id.rel_extra_layout);
                    extraLayout.setVisibility(View.VISIBLE);


                    try{

                        // Share of this option in percent. For counts "2,x,5" the total is 7, so
                        // the option with 5 gives 71.43, drawn as 71. A count that is not a number
                        // throws and gives 0.
                        totalVotePercentage =(Integer.parseInt(voteCount[Position][j]) /(float) totalVote[Position])*100;
                    }catch (Exception e){

                        totalVotePercentage =0;
                    }

                    // With a total of 0 and a count of 0 the division is 0/0f, which is NaN, so
                    // the share is set to 0 instead.
                    if(Float.isNaN(totalVotePercentage))totalVotePercentage =0;



                    NumberProgressBar progressBar = (NumberProgressBar) results.findViewById(R.id.progressBarconstitu);
                    progressBar.setProgress((int)totalVotePercentage);
                    progressBar.setReachedBarColor(Color.parseColor("#024800"));
                    progressBar.setProgressTextColor(Color.parseColor("#024800"));


                    TextView vote = (TextView) results.findViewById(R.id.txt_vote_count);

                    // Mode 1 shows only the percentage on the bar. Results mode hides the bar text
                    // and shows the raw count, such as "12 Votes".
                    if(Constants.showPage==1) {

                        vote.setVisibility(View.GONE);
                        progressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Visible);


                    }

                    else {
                        vote.setVisibility(View.VISIBLE);
                        progressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);

                        vote.setText(voteCount[Position][j] + " Votes");
                    }






                    ImageView winnerCandidate = (ImageView) results.findViewById(R.id.img_winner_candidate);


                    winnerCandidate.setVisibility(View.GONE);


                    // The winner mark is shown only in results mode, only on the first option, and
                    // only when that option has more than zero votes. The count is parsed only
                    // when the first two tests pass.
                    if (Constants.showPage!=1 && j == 0 && (Integer.parseInt(voteCount[Position][j]))>0)
                        winnerCandidate.setVisibility(View.VISIBLE);

                    else
                        winnerCandidate.setVisibility(View.GONE);

                    radioLayout.addView(results);

                }
                else {

                    TextView errorMsg= new TextView(getApplicationContext());
                    errorMsg.setTextColor(Color.parseColor("#024800"));
                    errorMsg.setText("Results will be available soon");
                    errorMsg.setGravity(Gravity.CENTER);
                    radioLayout.addView(errorMsg);
                }



            }


        // line
        endLine = new ImageView(this);
        // The divider spans the full width and is value_2dp high, with a 20-pixel gap above it.
        lineHeight=(int)Constants.applicationContext.getResources().getDimension(R.dimen.value_2dp);
        LinearLayout.LayoutParams lineParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,lineHeight);
        lineParams.setMargins(10, 20, 10, 0);
        endLine.setBackgroundColor(Color.parseColor("#B2B1B2"));
        endLine.setLayoutParams(lineParams);
        radioLayout.addView(endLine);




	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(data!=null){
			data.close();
		}
	}

	/**
	 * Removes spaces from the name and looks it up as a drawable of this package. It returns -1 if
	 * the lookup throws, otherwise whatever getIdentifier gives, which is 0 when no drawable
	 * matches.
	 */
	private int getResID(String Variable) {
		int nFlagId = -1;
		try {
			

			String sVarNoSpace=Variable.replace(" ", "");
			if (sVarNoSpace!=null) {
			nFlagId = getResources().getIdentifier(sVarNoSpace,"drawable", getPackageName());
			}

		} catch (Exception e) {
		}
		return nFlagId;
	}
	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	/**
	 * True only when an active network exists, is available and is connected.
	 */
	private boolean checkInternetConnection() {

		// get Connectivity Manager object to check connection
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check for network connections
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			System.out.println("Internet Connection Not Present");
			return false;
		}

	}

	/**
	 * Builds an insertConstituencyVote request carrying the access key and the answerId field.
	 */
	class insertConstituency extends AsyncTask<Void , Void, Void>{

		String answerId;
		@Override
		protected Void doInBackground(Void... voids) {

			SOAP soap = new SOAP();

			SoapObject UserReg = soap.getRequest("insertConstituencyVote");

			UserReg.addProperty("accessKey",
					Constants.accessKey);
			UserReg.addProperty("answerId",
					answerId);

			return null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * Shows the full-screen loading overlay that onPreExecute raises.
	 */
	void showLoader() {

		loader.setVisibility(View.VISIBLE);
	}

	/**
	 * Removes the overlay after a finished load.
	 */
	void hideLoader() {

		loader.setVisibility(View.GONE);
	}



}
