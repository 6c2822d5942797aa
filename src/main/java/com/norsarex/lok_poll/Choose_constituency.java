/*
 * Lets the user pick a district and then a constituency from the local database through two
 * spinners, fetches that constituency's question and options from a SOAP service in the
 * background, and shows each option as a tappable row with a logo. The chosen option's id, or "0"
 * when skipping, is sent with device details by GetAccessKey. On success, the selection and access
 * key are saved locally and HomeActivity opens. The UI thread and both tasks share
 * isServerReachable, choosedPosition, constituencyId and the option arrays, so every action resets
 * the flag to true before it starts a task.
 */
package com.norsarex.lok_poll;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.norsarex.utilities.States;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class Choose_constituency extends Activity implements AdapterView.OnItemSelectedListener{
	List<String> stateList;
	List<String> ConstituencyList;
	Spinner stateSpinner,ConstituencySpinner;
	String[] optionsStr ,logoName,optionId;
	String questionStr;
	String registerId;
	TextView txtQuestion,txtLoader;
	LinearLayout questionContainer;
	RelativeLayout skipContainer,loader;
	ImageView imgLoader,btnVote;
	ImageLoader imageLoader;
	LinearLayout constituencyGroup;
	LinearLayout[] options;
	Button btnSkip;
	String results;
	private Tracker mTracker;
	int constituencyId;
	Typeface typeFace;
	DatabaseTable dataTable;
	Database data;
	/**
	 * The most recent options fetch, kept so that a newer constituency selection can cancel it.
	 */
	GetOptions getOptions;
	String Manufacturer = Build.MANUFACTURER;
	String PhoneModel = Build.MODEL;
	String AndroidVersion = Build.VERSION.RELEASE;
	/**
	 * Cleared by either task when its SOAP call throws, and read in onPostExecute to choose
	 * between moving on and showing an error toast.
	 */
	Boolean isServerReachable = true,select = true;
	public String TAG;
	/**
	 * Index of the tapped option row, with -1 meaning none; Vote refuses to submit while it is -1.
	 */
	int choosedPosition = -1;
	/**
	 * True only on the Skip path, where onPostExecute also hides the skip container.
	 */
	Boolean isSkip = false;

	/**
	 * Type: Function
	 * Event: onCreate 
	 * @param savedInstanceState<Bundle>
	 * */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_choose_constituency );

		// Set before the font is loaded below, because that load reads assets through this
		// context.
		Constants.applicationContext = getApplicationContext();

		imageLoader = new ImageLoader();
		try {
			// Without extras, getExtras() returns null and the exception falls back to "0"; the
			// value is passed on unchanged to HomeActivity.
			results = getIntent().getExtras().getString("results");	
		} catch (Exception E) {
			E.printStackTrace();
			results = "0";
		}
		dataTable = new DatabaseTable(this);
		try {
			data = new Database(this);
			data.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Failing to open the database stops the activity with an Error instead of continuing
			// without data.
			throw new Error ("Unable to create database");
		}

		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);

		stateSpinner = (Spinner) findViewById(R.id.statespinner);
		ConstituencySpinner = (Spinner) findViewById(R.id.constituency_spinner);
		loader = (RelativeLayout) findViewById(R.id.loader);
		imgLoader = (ImageView) findViewById(R.id.img_loader);
		txtLoader = (TextView) findViewById( R.id.txt_loader );
		typeFace=Typeface.createFromAsset( Constants.applicationContext.getAssets(),"fonts/Dekers_Bold.ttf");
		txtLoader.setTypeface( typeFace );
		// Needs stateSpinner, which is looked up above, and the data object opened earlier.
		loadState();
		questionContainer = (LinearLayout) findViewById(R.id.question_container); 
		skipContainer = (RelativeLayout) findViewById(R.id.skip_container); 
		txtQuestion = (TextView) findViewById(R.id.txt_question); 
		constituencyGroup = (LinearLayout) findViewById(R.id.party_add_layout);
		btnSkip = (Button) findViewById(R.id.btn_skip_proceed); 
		btnVote = (ImageView) findViewById(R.id.img_vote); 
		btnSkip.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Skip submits answer id "0" for the current constituencyId through the same task
				// as Vote.
				isSkip = true;
				isServerReachable = true;
				GetAccessKey insert = new GetAccessKey();
				insert.answerId = "0";
				insert.execute();
			}
		});

		ImageView imgShare = (ImageView) findViewById( R.id.img_share );
		imgShare.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = "https://play.google.com/store/apps/details?id=com.norsarex.lok_poll";
				String showText = url+" Vote for your favourite ";
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, showText);
				sendIntent.setType("text/plain");
                  startActivity(Intent.createChooser(sendIntent, getApplicationContext().getResources().getText(R.string.sendTo)));
			}
		});


		// Track activity view
		MyApplicationClass application = (MyApplicationClass) getApplication();
		Tracker mTracker = application.getTracker(MyApplicationClass.TrackerName.APP_TRACKER);
		mTracker.setScreenName("ChooseConstituency");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		// Enable Advertising Features.
		mTracker.enableAdvertisingIdCollection(true);
	}
	
	/**
	 * Type: Function
	 * Event: loadState, loads the state list from database
	 * */
	private void loadState() {
		// States come from the database only while the shared cache is empty; after that,
		// Constants.States is reused.
		if( Constants.States.size() == 0 )
			data.getStates();
		List<String> statelist = new ArrayList<String>();
		// The placeholder sits at position 0, and other methods compare against this exact text,
		// so the two must stay identical.
		statelist.add( "Select District" );
		statelist.addAll( Constants.States );
		data.close();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.spinner_list,R.id.txt_spinner, statelist);
		dataAdapter.setDropDownViewResource(R.layout.spinner_list);
		stateSpinner.setAdapter(dataAdapter); 
		// Android calls onItemSelected for the initial position 0, which fills the constituency
		// spinner with only its placeholder.
		stateSpinner.setOnItemSelectedListener(this);
	}

	/**
	 * Type: Function
	 * Event: loadConstituencies, loads the Constituencies under the respective state from database
	 * @param state<String>
	 * */
	private void loadConstituencies(String state) {
		List<String> ConstituencyList = new ArrayList<String>();
		ConstituencyList.add( "Select Constituency" );
		// For the district placeholder, the list holds only "Select Constituency", so nothing can
		// be fetched yet.
		if( state.compareTo( "Select District" ) != 0 ) {
			ConstituencyList.addAll( data.getConstituencies( state ) );
		}
		data.close();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.constituency_spinner,R.id.txt_spinner, ConstituencyList);
		dataAdapter.setDropDownViewResource(R.layout.spinner_list);
		ConstituencySpinner.setAdapter(dataAdapter);
		// The same listener serves both spinners, and onItemSelected tells them apart by view id.
		ConstituencySpinner.setOnItemSelectedListener(this);
	}

	/**
	 * Type: Function
	 * Event: onItemSelected, spinner items selected 
	 * */
	@Override
	public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
		// When offline, the selection is ignored apart from a toast; the spinner keeps showing the
		// new item, but nothing is loaded for it.
		if( Constants.checkInternetConnection() ) {
			Spinner spinner = (Spinner) parent;
			skipContainer.setVisibility( View.GONE );
			if( spinner.getId() == R.id.statespinner ) {
				questionContainer.setVisibility( View.GONE );
				Constants.selectedState = parent.getItemAtPosition( position ).toString();
				loadConstituencies( Constants.selectedState );
				// A new district makes any earlier option choice invalid.
				choosedPosition = -1;
			}else if(spinner.getId() == R.id.constituency_spinner){
				// This is only a warning; the code below still runs with the placeholder values.
				if(Constants.selectedState.compareTo("Select District") == 0){
					Toast.makeText(getApplicationContext(),"Select your district", Toast.LENGTH_LONG).show();
				}
				Constants.selectedConstituency = parent.getItemAtPosition( position ).toString();
				// Looked up even for the placeholder name; both tasks read this field when they
				// build their requests.
				constituencyId = data.getConstituencyId( Constants.selectedConstituency );
				isServerReachable = true;
				choosedPosition = -1;
				// Choosing the placeholder leaves the old rows on screen, because rows are cleared
				// only when a new fetch starts.
				if( Constants.selectedConstituency.compareTo( "Select Constituency" ) != 0 ) {
					isServerReachable = true;
					// Only the newest fetch adds its options: one still running is cancelled.
					if( getOptions != null ) getOptions.cancel( false );
					getOptions = new GetOptions();
					getOptions.execute();
				}
				data.close();
			}
		}else {

			Toast.makeText( getApplicationContext(),"No Internet Connection Available", Toast.LENGTH_LONG ).show();
		}
	}
	
	/**
	 * Type: Function
	 * Event: onNothingSelected 
	 * @param arg0<AdapterView<?>>
	 * */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) { }
	
	/**
	 * Type: Function
	 * Event: onBackPressed, back button pressed 
	 * */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Type: Function
	 * Event: onResume 
	 * */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Type: Function
	 * Event: getResID, gets the resource id of the defined name 
	 * @param Variable<String>
	 * */
	private int getResID( String Variable ) {
		// The result stays -1 if the lookup throws; getIdentifier itself returns 0 when no
		// drawable has that name. For example, "A B" is looked up as "AB".
		int resID = -1;
		try {
			String drawableName = Variable.replace( " ", "" );
			if( drawableName != null ) {
				resID = getResources().getIdentifier( drawableName,"drawable", getPackageName() );
			}
		} catch(Exception e){}
		return resID;
	}

	/**
	 * Type: inner class
	 * Task: gets values of access key and user id and insert them into the table
	 * */
	private class GetAccessKey extends AsyncTask<String, Void, Void> {
		String answerId;
		@Override
		protected Void doInBackground(String... params) {
			// The service is called only when no access key is cached. Otherwise this does nothing
			// and onPostExecute saves the selection with the existing key.
			if( Constants.accessKey == null || Constants.accessKey.compareTo( "" ) == 0 ) {
				SOAP mSoap = new SOAP();
				SoapObject request = mSoap.getRequest( "insertUserConstituency" );
				request.addProperty( "apiKey", Constants.apiKey );
				request.addProperty( "constituencyId", constituencyId );
				request.addProperty( "model", PhoneModel );
				request.addProperty( "brand", Manufacturer );
				request.addProperty( "osVersion", AndroidVersion );
				request.addProperty( "registerID", Constants.registerId );
				request.addProperty( "answerId", answerId );
				try {
					SoapObject response = mSoap.getValues( request );
					System.out.println( "insertUserConstituency ======> " + response );
					// Set before the response is read, so it is already true if reading the
					// response then throws; in that case isServerReachable is false and nothing is
					// saved.
					Constants.isAnswered = true;
					// Each returned entry overwrites the key and user id, so the last entry's
					// values win.
					for (int i = 0; i < response.getPropertyCount(); i++) {
						SoapObject soaps = (SoapObject) response.getProperty( i );
						Constants.accessKey = soaps.getProperty( "accessKey" ).toString();
						Constants.userId = soaps.getProperty( "userId" ).toString();
					}
				} catch (Exception E) {
					E.printStackTrace();
					isServerReachable = false;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute( Void result ) {
			if( isServerReachable ) {
				System.out.println( "Constants.accessKey " + Constants.accessKey + "Constants.selectedConstituency " + Constants.selectedConstituency );
				// Saves the current district, constituency and key; isAnswered may still be true
				// from an earlier submission.
				States state = new States( Constants.selectedState, Constants.selectedConstituency, Constants.accessKey, Constants.isAnswered);
				System.out.println( "Constants.selectedState = "+ Constants.selectedState+ " Constants.selectedConstituency " + Constants.selectedConstituency + " Constants.isAnswered "+Constants.isAnswered );
				dataTable.insertValues( state );
				if( Constants.isAnswered ) {
					dataTable.UpdateAnswer( Constants.selectedConstituency );
				}
				if( isSkip ) {
					skipContainer.setVisibility( View.GONE );
				}
				Intent i = new Intent(Choose_constituency.this,HomeActivity.class);
				i.putExtra("results", results);	
				// The activity finishes here, so a later hideLoader only affects a view that is
				// going away.
				startActivity( i );
	            finish();
			}else {

				Toast.makeText( getApplicationContext(),"Unable to reach our server please try again later", Toast.LENGTH_LONG ).show();
			}
			hideLoader();
		}	

		@Override
		protected void onPreExecute() {
			showLoader();
		}
	}

	class GetOptions extends AsyncTask<Void,Void,Void>{
		@Override
		protected Void doInBackground(Void... params) {
				SOAP call = new SOAP();
				SoapObject request = call.getRequest( "getUserConstituency" );
				request.addProperty( "apiKey",Constants.apiKey );
				request.addProperty( "constituencyId", constituencyId );	
				try {
					SoapObject values = call.getValues( request );
					// Only the first returned object is read.
					SoapObject questionObject = (SoapObject) values.getProperty( 0 );
					System.out.println("getUserConstituency values =======> "+questionObject);
					questionStr = questionObject.getProperty( "constituency" ).toString();			
					// options, options_id and logos are parallel comma-separated lists indexed by
					// the same j. Every later index into optionId assumes it has at least as many
					// entries as optionsStr; logoName is cut or padded with nulls to that count.
					optionsStr = questionObject.getProperty( "options" ).toString().split( "," );
					optionId = questionObject.getProperty( "options_id" ).toString().split( "," );
					// A missing logo field is caught here on its own, so the question and options
					// still show, without logos.
					logoName = new String[ optionsStr.length ];
					try {
						// Example: options "a,b,c" with logos "x,y" gives ["x","y",null], so the
						// third row gets no logo load.
						logoName = Arrays.copyOf( questionObject.getProperty( "logos" ).toString().split( "," ), optionsStr.length );
						Constants.strMoviesImageUrl = questionObject.getProperty( "logo_url" ).toString();
					} catch( Exception E ) {
						E.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure outside the logo block, including a missing options or
					// options_id field, makes onPostExecute show the error toast.
					isServerReachable = false;
				}
			return null;
		}
		@Override
		protected void onPostExecute( Void result ) {
			super.onPostExecute( result );
			if( isServerReachable ) {

				txtQuestion.setText( questionStr );

				// Replaces the array that the row click handlers read, so handlers only ever see
				// the rows of the latest fetch.
				options = new LinearLayout[ optionsStr.length ];
				for ( int j = 0; j < optionsStr.length; j++ ) {
					// Visibility is set again for each row, so the last option's text decides
					// whether the question container shows.
					if( optionsStr[ j ].compareTo( "anyType{}" ) == 0 ) {

						questionContainer.setVisibility( View.GONE );
					}else{

						questionContainer.setVisibility( View.VISIBLE );
					}
					options[ j ] = (LinearLayout) getLayoutInflater().inflate( R.layout.radio_button, null );
					TextView candidateName = (TextView) options[ j ].findViewById( R.id.txt_candidate_name );
					ImageView partySymbol = (ImageView) options[ j ].findViewById( R.id.img_party_logo );
					// The row index is stored as text and parsed back in the click handler to set
					// choosedPosition.
					options[ j ].setContentDescription( ""+ j );

					candidateName.setText( optionsStr[ j ] );
					partySymbol.setImageResource( R.drawable.img_default_pp );
					// The tag joins logo name and index, for example "x2" for logo "x" at row 2,
					// or "null2" with no logo; loadImage receives the same key.
					partySymbol.setTag( logoName[ j ] + j );
					if( logoName[ j ] != null )
						imageLoader.loadImage( partySymbol,logoName [ j ],"P",logoName[ j ] + j );
					options[ j ].setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick( View v ) {
							// Every row is reset to the unselected border and black text first, so
							// only the tapped row is highlighted afterwards.
							for(int i = 0; i < options.length; i++ ){
								options[ i ].findViewById( R.id.txt_candidate_name ).setBackgroundResource( R.drawable.photo_border );
								TextView txtSelect = (TextView) options[ i ].findViewById( R.id.txt_candidate_name );
								txtSelect.setTextColor( Color.parseColor( "#000000" ) );
							}
							choosedPosition = Integer.parseInt( v.getContentDescription().toString() );
							options[ choosedPosition ].findViewById( R.id.txt_candidate_name ).setBackgroundResource( R.drawable.selected_bg );
							TextView txtSelect = (TextView) options[ choosedPosition ].findViewById( R.id.txt_candidate_name );
							txtSelect.setTextColor( Color.parseColor( "#FFFFFF" ) );
						}
					});
					constituencyGroup.addView( options[ j ] );
				}
				// The listener is reassigned after each fetch and reads optionId at submit time,
				// so it always uses the latest option list.
				btnVote.setOnClickListener( new View.OnClickListener() {	
					@Override
					public void onClick( View v ) {
						try {
							if( choosedPosition != -1 ) {	
								isSkip = false;
								isServerReachable = true;
								GetAccessKey insert = new GetAccessKey();
								// Assumes optionId has an entry at the chosen row's index.
								insert.answerId = optionId[ choosedPosition ];
								insert.execute();
							}else {
								AlertDialog.Builder errorDialog = new AlertDialog.Builder( Choose_constituency.this );
								errorDialog.setMessage( "Please select an option and click Vote" );
								errorDialog.setTitle( "Error" );
								errorDialog.setNeutralButton( "Okay", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								} );
								errorDialog.show();
							}
						} catch (NullPointerException E) {

							E.printStackTrace();
						}
					}	
				});
			}else {

				Toast.makeText( getApplicationContext(),"Unable to reach our server please try again later", Toast.LENGTH_LONG ).show();
			}
			hideLoader();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoader();
			// Clears the previous constituency's rows before loading, so rows from separate
			// fetches never stack up.
			constituencyGroup.removeAllViews();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so that analytics sees the activity's visible
		// lifetime.
		GoogleAnalytics.getInstance( this ).reportActivityStart( this );
	}
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance( this ).reportActivityStop( this );
	}
	float pxtodptoPX(float initpx){
		// Halves the input, then scales by screen density; for example, 100 at density 3.0 gives
		// 50 × 3.0 = 150.
		float divpx = initpx/2;
		float dpi = getResources().getDisplayMetrics().density;
		float targetpx = divpx * dpi ;
		return targetpx;
	}
	/**
	 * Type: Function
	 * Event: showLoader 
	 * */
	void showLoader() {
		// Shown by both tasks in onPreExecute and hidden again at the end of their onPostExecute.
		loader.setVisibility( View.VISIBLE );
	}
	void hideLoader() {
		loader.setVisibility( View.GONE );
	}
}
