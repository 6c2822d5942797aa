package com.norsarex.lok_poll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsarex.utilities.Constants;
import com.norsarex.utilities.ImageLoader;
import com.norsarex.utilities.SOAP;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PartyWiseReport extends Activity  implements OnChartValueSelectedListener{

	int stateId;
	Context context;

	MyListAdapter adapter;
	/**
	 * Starts as an empty array so the adapter reports zero rows until the fetch completes. The
	 * columns are 0 short_name, 1 logo, 2 lead_count and 3 total_count.
	 */
	public String[][] Partieslist = new String[0][0];
	Boolean isServerReachable = true;
	float totalVotePercentage;
	Context activityContext;
	ImageLoader imageLoader;
	private PieChart mChart;
	TextView listPage,pieChart;
	List<String> stateList;
	RelativeLayout bottomLine;
	ListView list;
	RelativeLayout partywiseLayout,graphViewLayout;
	/**
	 * Holds vote_count strings from the pie response and pairs by index with partyNames, which
	 * holds party_name. Both lists are only appended to.
	 */
	ArrayList<String> voteCounts  = new ArrayList<String>();
	ArrayList<String> partyNames    = new ArrayList<String>();
	ImageView imgLoader;
	RelativeLayout loader;
	TextView txtLoader;
	Typeface typeFace;
	String val ;

	private static String selectParty;
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_party_wise_report);

		//Getting application context
		activityContext = getApplicationContext();
		// This must be set before the font asset is read from it below.
		Constants.applicationContext = getApplicationContext();

		//getting the instance of imageloader;
		imageLoader = new ImageLoader();
		//Loading banner Ads

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		//Adding loader during time-consuming methods
		loader = (RelativeLayout)findViewById(R.id.loader);
		imgLoader = (ImageView)findViewById(R.id.img_loader);
		txtLoader = (TextView)findViewById(R.id.txt_loader);

		//Setting dekers bold font for loader text.
		typeFace=Typeface.createFromAsset(Constants.applicationContext.getAssets(), "fonts/Dekers_Bold.ttf");
		txtLoader.setTypeface(typeFace);

		// The adapter is attached before the fetch starts and initially shows the empty
		// Partieslist.
		populateListView();

		//showPage comes from the caller's "isResult" extra; keep the previous value if it is missing or invalid
		try{
			Constants.showPage = Integer.parseInt(getIntent().getExtras().getString("isResult"));

		}catch(Exception E){
			E.printStackTrace();
		}

		context= getApplicationContext();

		//defining views
		listPage = (TextView)findViewById(R.id.privat_page);
		bottomLine = (RelativeLayout)findViewById(R.id.bottom_line);
		pieChart  = (TextView)findViewById(R.id.txt_pie_chart);
		partywiseLayout    = (RelativeLayout)findViewById(R.id.list_partyWiseReports);
		graphViewLayout = (RelativeLayout)findViewById(R.id.graph_view);
		mChart = (PieChart) findViewById(R.id.chart1);

		//Based on status changing the text of the list and chart tabs.
		if(Constants.statusChange.compareTo("2") == 0){
			pieChart.setText("Won(Chart View)");
			listPage.setText("Won(List View)");
		}else{
			pieChart.setText("Leading(Chart View)");
			listPage.setText("Leading(List View)");
		}

		//Calling AsyncTask for fetch party wise vote count.....
		AsyncCallWS callWs= new AsyncCallWS();

		callWs.execute();

		//Onclick listener added for BACK Button.
		ImageView imgBack =(ImageView)findViewById(R.id.img_back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		//Onclick listener added for SHARE Button.
		ImageView   imgShare  =(ImageView)findViewById(R.id.img_share);
		imgShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {

				String toShare = "https://play.google.com/store/apps/details?id=com.norsarex.lok_poll";
				toShare = toShare + " Vote for your favourite ";
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, toShare);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent,getApplicationContext().getResources().getText(R.string.sendTo)));
			}

		});
		Tracker t = ((MyApplicationClass) this.getApplication()).getTracker(
				MyApplicationClass.TrackerName.APP_TRACKER);
		t.setScreenName("Partywise Report");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		t.enableAdvertisingIdCollection(true);

	}

	/* Sets up the list view with its adapter and a toast for the selected item */

	private void populateListView()
	{
		adapter = new MyListAdapter();
		list = (ListView) findViewById(R.id.partyWiseReports);
		list.setAdapter(adapter);
		list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
									   long id) {
				selectParty = parent.getItemAtPosition(position).toString();
				Toast.makeText(parent.getContext(), "You selected: "+selectParty, Toast.LENGTH_LONG).show();
			}


			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private class AsyncCallWS extends AsyncTask<String, Void, Void> {
		SoapObject request, chartRequest;
		/** Filled off the UI thread; onPostExecute hands it to the adapter as Partieslist. */
		String[][] rows;

		@Override
		protected Void doInBackground(String... params) {
				 //Creating soap object for party wise request property.
				SOAP soap = new SOAP();

				//showPage 1 requests the party-wise results, otherwise the final results
				if(Constants.showPage == 1){
					request = soap.getRequest("getPartywiseResults");
					chartRequest = soap.getRequest("getPartywiseResultsPie");
				}
				else {
					request = soap.getRequest("getPartyFinalResults");
					chartRequest = soap.getRequest("getPartyFinalResultsPie");
				}
			  /* Adding properties */
			request.addProperty("accessKey", Constants.accessKey);
			chartRequest.addProperty("accessKey", Constants.accessKey);
			try{
				//Retrieves the response from server side ....for get PARTY Symbols.....    For get List View

				SoapObject response = soap.getValues(request);
				System.out.println("Get PARTY "+response);

				//storing 2d values into buffer 2d stringarray "rows" for list view 

				rows = new String[response.getPropertyCount()][4];
				for (int i = 0; i < response.getPropertyCount(); i++) {
					SoapObject property = (SoapObject) response.getProperty(i);
					rows[i][0] = property.getProperty("short_name").toString();
					rows[i][1] = property.getProperty("logo").toString();
					rows[i][2] = property.getProperty("lead_count").toString();
					rows[i][3] = property.getProperty("total_count").toString();
					System.out.println("rows[i][3] = " +rows[i][3] +" rows[i][2] "+rows[i][2]);

				}

				//Retrieves the response from server side ....for get Party Votes.....(Total count of votes for particular parties)

				SoapObject chartResponse = soap.getValues(chartRequest);
				System.out.println("chartResponse values =======> " + chartResponse);

				//adding values in respective arrayList ...for Pie chart.
				for(int i = 0; i < chartResponse.getPropertyCount();i++){
					SoapObject property = (SoapObject) chartResponse.getProperty(i);
					System.out.println("chartResponse values =======> " + property);

					// This is overwritten on each pass, so only the last party's total_count
					// remains.
					val = property.getProperty("total_count").toString();

					voteCounts.add(property.getProperty("vote_count").toString());

					partyNames.add( property.getProperty("party_name").toString());

				}



			}
			catch(Exception E) {
				E.printStackTrace();
				// When this flag is false, onPostExecute shows a toast instead of refreshing the
				// list and attaching the tab listeners.
				isServerReachable = false;
				System.out.println("ERROR:" + E.getClass().getName() + ": "+ E.getMessage());
			}
			return null;
		}

		/*
		 * Refreshes the adapter and adds the click listeners
		 * that switch between the list and the pie chart
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Connectivity is checked only after the fetch has finished. The loader is hidden in
			// both branches.
			if(checkInternetConnection()){
				if (isServerReachable) {
					Partieslist = rows;
					adapter.notifyDataSetChanged();

					//onClick for GraphView -ListView
					listPage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							graphViewLayout.setVisibility(View.GONE);
							partywiseLayout.setVisibility(View.VISIBLE);
							translateLine(2);
						}
					});

					//onClick for ListView-GraphView
					pieChart.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							translateLine(1);
							graphViewLayout.setVisibility(View.VISIBLE);
							partywiseLayout.setVisibility(View.GONE);
							mChart.setUsePercentValues(true);
							mChart.setDescription("");
							mChart.setExtraOffsets(5, 10, 5, 5);
							mChart.setDragDecelerationFrictionCoef(0.95f);
							mChart.setDrawHoleEnabled(false);
							mChart.invalidate();
							mChart.setDrawHoleEnabled(false);
							mChart.setHoleColor(Color.parseColor("#024800"));

							mChart.setTransparentCircleColor(Color.parseColor("#024800"));
							mChart.setTransparentCircleAlpha(110);

							mChart.setHoleRadius(58f);
							mChart.setTransparentCircleRadius(61f);

							mChart.setDrawCenterText(true);

							mChart.setRotationAngle(0);
							// enable rotation of the chart by touch
							mChart.setRotationEnabled(true);
							mChart.setHighlightPerTapEnabled(true);

							// add a selection listener
							mChart.setOnChartValueSelectedListener(PartyWiseReport.this);

							// The chart data is rebuilt from voteCounts and partyNames on every tap of
							// the chart tab.
							setData(3, 100);
							mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
							Legend l = mChart.getLegend();
							l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
							l.setXEntrySpace(7f);
							l.setYEntrySpace(0f);
							l.setYOffset(0f);

						}
					});
				}
				else{
					Toast.makeText(getApplicationContext(),"Server Not Reachable",Toast.LENGTH_LONG).show();
				}
			}
			else{
				Toast.makeText(getApplicationContext(), "Check Internet Connection", Toast.LENGTH_LONG).show();
			}
			//Once the Async task is completed our custom progress loader is hidden
			hideLoader();
		}

		@Override
		protected void onPreExecute() {
			System.out.println("Calculating...");
			showLoader();
		}


	} 

	/*
	 * Fills the pie chart with the party vote counts
	 * and sets its color scheme
	 */


	private void setData(int count, float range) {

		ArrayList<Entry> yVals1 = new ArrayList<Entry>();

		for (int i = 0; i < voteCounts.size(); i++)
		{
			// Each entry takes its x index from i, so slice i is labelled by partyNames at the same
			// index. A non-numeric vote_count throws NumberFormatException here, and nothing in
			// this method catches it.
			yVals1.add(new Entry((Float.parseFloat(voteCounts.get(i))), i));
		}

		PieDataSet dataSet = new PieDataSet(yVals1, "Results");
		dataSet.setSliceSpace(3f);
		dataSet.setSelectionShift(5f);

		// add a lot of colors

		ArrayList<Integer> colors = new ArrayList<Integer>();

		for (int c : ColorTemplate.VORDIPLOM_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.JOYFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.COLORFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.LIBERTY_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.PASTEL_COLORS)
			colors.add(c);

		colors.add(ColorTemplate.getHoloBlue());

		// The chart cycles through this list by index modulo its size, so more parties than colors
		// repeat colors instead of failing.
		dataSet.setColors(colors);

		PieData data = new PieData(partyNames, dataSet);
		// With setUsePercentValues(true), slices show their share of the total: votes of 300 and
		// 100 display as 75% and 25%.
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(11f);
		data.setValueTextColor(Color.parseColor("#024800"));
		mChart.setData(data);

		// Clears any slice highlighted from an earlier build of the data.
		mChart.highlightValues(null);

		mChart.invalidate();
	}
	
	/*
	 * Pie chart selection callbacks
	 */

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {



	}

	@Override
	public void onNothingSelected() {

	}

	/*
	 * Looks up a drawable id by name, with dashes and spaces turned into underscores.
	 */
	public int getResId(String Variable) {
		// The method returns -1 when an exception is thrown, including for null input, which fails
		// at replace. It returns 0 when getIdentifier finds no drawable. For example, "ab-c d" is
		// looked up as "ab_c_d", and case is left unchanged.
		int resId = -1;
		try {
			Variable = Variable.replace("-", "_");
			Variable = Variable.replace(" ", "_");
			if(Variable!=null)
				resId=getResources().getIdentifier(Variable, "drawable",getPackageName());
		} catch (Exception E) {
		}
		return resId;

	}

	
	/* Adapter showing one row per party */
	
	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows Partieslist, so it stays 0 until the fetch replaces the array
			// and notifyDataSetChanged runs.
			return Partieslist.length;
		}

		@Override
		public Object getItem(int position) {
			// The party's short_name, shown when its row is selected.
			return Partieslist[position][0];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View partyEntry = convertView;
			if (partyEntry == null) {
				partyEntry = getLayoutInflater().inflate(R.layout.private_members, parent, false);

			}
			//party symbol image
			ImageView image = (ImageView)partyEntry.findViewById(R.id.img_party_symbol);

			ImageView imgCandidate =(ImageView)partyEntry.findViewById(R.id.img_candidate);

			// The default symbol is set first so that a recycled row does not show the previous
			// party's logo while the new one loads.
			image.setImageResource(R.drawable.img_default_pp);
			// The tag and the loadImage key use the same logo-plus-position string.
			image.setTag(Partieslist[position][1]+position);
			imageLoader.loadImage(image, Partieslist[position][1], "P", Partieslist[position][1]+position);
			

			//Party Name(short_name)
			TextView partyEntryName = (TextView)partyEntry.findViewById(R.id.partyName);
			partyEntryName.setText(Partieslist[position][0]);

			RelativeLayout leadParty  = (RelativeLayout) partyEntry.findViewById(R.id.partylead);
			leadParty.setVisibility(View.VISIBLE);

			RelativeLayout extraLayout    = (RelativeLayout)partyEntry.findViewById(R.id.rel_extra_layout);
			extraLayout.setVisibility(View.GONE);


			TextView  consCount   = (TextView)partyEntry.findViewById(R.id.percentage);

			//lead_count
			consCount.setText(Partieslist[position][2]  + "/" + Partieslist[position][3]);

			try{

				// Integer division is avoided by the float cast, so 12 of 48 gives 25.0 and 2 of 3
				// gives 66.67, which the int cast below truncates to 66. A non-numeric count
				// throws and falls back to 0.
				totalVotePercentage = (Integer.parseInt(Partieslist[position][2]) / (float) Integer.parseInt(Partieslist[position][3])) * 100;
			} catch(Exception e){
				totalVotePercentage = 0;
			}

			// A total of 0 with a lead of 0 gives NaN rather than an exception, because float
			// division does not throw, so NaN is reset to 0 here.
			if(Float.isNaN(totalVotePercentage))
				totalVotePercentage = 0;

			NumberProgressBar progressBarConstitu = (NumberProgressBar)partyEntry.findViewById(R.id.progressBarconstitu);
			progressBarConstitu.setProgress((int) totalVotePercentage);
			progressBarConstitu.setReachedBarColor(Color.parseColor("#024800"));
			progressBarConstitu.setProgressTextColor(Color.parseColor("#024800"));



			//vote count text is hidden; progress text only shown when showPage is 1
			TextView voteCntTxt = (TextView)partyEntry.findViewById(R.id.txt_vote_count);

			// Both branches hide the vote count text. Only the progress text visibility depends on
			// showPage.
			if(Constants.showPage == 1){
				voteCntTxt.setVisibility(View.GONE);
				progressBarConstitu.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Visible);

			} else  {
				voteCntTxt.setVisibility(View.GONE);
				progressBarConstitu.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
			}

			return partyEntry;
		}
	}

	/*
	 * Translate Animation bottom Line
	 */

	public void translateLine(int trans){
		int fromXDelta = 0,toXDelta = 0,fromYDelta = 0,toYDelta = 0;

		// A value of 1 slides the line right, under the chart tab. Any other value slides it back
		// to the list tab.
		if(trans == 1){
			fromXDelta = 0;
			// getDimension returns pixels for the current density, and the result is truncated to
			// int.
			toXDelta =   (int)activityContext.getResources().getDimension(R.dimen.value_180dp);
			fromYDelta = 0;
			toYDelta = 0;
		}else{
			fromXDelta =   (int)activityContext.getResources().getDimension(R.dimen.value_180dp);
			toXDelta = 0;
			fromYDelta = 0;
			toYDelta = 0;

		}

		TranslateAnimation lineAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		lineAnimation.setDuration(400);
		// Keeps the line at its end position after the 400 ms animation; without this it would
		// jump back to its start.
		lineAnimation.setFillAfter(true);
		bottomLine.startAnimation(lineAnimation);

	}

	/* Method for Checking the Internet Connection */

	private boolean checkInternetConnection() {
		// get Connectivity Manager object to check connection
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so the null test must come
		// first.
		if (connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isAvailable()
				&& connectivityManager.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			System.out.println("Internet Connection Not Present");
			return false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		/* Start the analytics tracking */

		GoogleAnalytics.getInstance(PartyWiseReport.this).reportActivityStart(PartyWiseReport.this);

	}

	@Override
	public void onStop() {
		super.onStop();
		/*Stop the analytics tracking         */

		GoogleAnalytics.getInstance(PartyWiseReport.this).reportActivityStop(PartyWiseReport.this);
	}

	/*Custom Loader Visible        */

	void showLoader() {
		loader.setVisibility(View.VISIBLE);
	}

	/*Loader is hidden              */
	
	void hideLoader() {
		loader.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
