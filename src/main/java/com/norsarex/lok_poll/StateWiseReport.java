/*
 * Shows party standings for one state, chosen from a spinner. onCreate sets full screen, loads a
 * banner ad and opens the bundled Database. It then builds the list adapter before filling the
 * spinner. Each spinner selection sets the 1-based stateId, shows that state's constituency total
 * and starts AsyncCallWS, which fetches getStatewiseResults off the UI thread. Back on the UI
 * thread, the task swaps its rows into `Partieslist` and notifies the adapter. MyListAdapter
 * renders each row as logo, short name, "lead/total" and a cycling background colour.
 */
package com.norsarex.lok_poll;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norsarex.utilities.Constants;
import com.norsarex.utilities.Database;
import com.norsarex.utilities.SOAP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class StateWiseReport extends Activity implements AdapterView.OnItemSelectedListener{
	Spinner spinner;
	/**
	 * Each row holds short_name, logo, lead_count and total_count at indexes 0 to 3; it starts
	 * empty, so the list shows nothing until a load succeeds.
	 */
	public String[][] Partieslist = new String[0][0];
	int stateId;
	ListView list;
	private static String selectParty ;
	RelativeLayout loadRun;
	
	Database data;
	MyListAdapter adapter;
	List<String> stateList;
 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_state_wise_report);
		AdView adView = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		 try {
			 data = new Database(this); 
			 // A database that cannot be created aborts the activity with an Error instead of
			 // continuing without data.
			 data.createdatabase();
			 }catch (IOException e) {
				 e.printStackTrace();
				 throw new Error("Unable to create database");
			 } 
		spinner = (Spinner)findViewById(R.id.statespinner);
		loadRun = (RelativeLayout)findViewById(R.id.loadrun);
		// An empty listener makes the overlay clickable, so taps that land on it are consumed
		// while it is shown.
		loadRun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		// The adapter must exist before loadState, because setting the spinner listener can fire
		// onItemSelected, whose task later calls adapter.notifyDataSetChanged.
		populateListView();
		loadState();
		


	}
	private void loadState(){
		
		 // States are read from the database only while the cached Constants.States list is empty.
		 if(Constants.States.size()==0)
			      data.getStates();
		 
		 List<String> statelist = new ArrayList<String>();
		 statelist.addAll(Constants.States);

		 ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
		 android.R.layout.simple_dropdown_item_1line, statelist);
		 dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 spinner.setAdapter(dataAdapter);
		 // Preselects the previously chosen state, so the first load shows that state's results.
		 spinner.setSelection(dataAdapter.getPosition(Constants.selectedState));
		 spinner.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		 // The position is 0-based and stateId is 1-based. For example, position 0 gives stateId
		 // 1, and TotalConstituency is read at index 0.
		 stateId = position + 1;
		 TextView totalConstituency = (TextView)findViewById(R.id.totalConstituencies);
		 totalConstituency.setText(""+Constants.TotalConstituency.get(stateId-1));
		 // A new task runs for every selection; each keeps its own rows and reachability flag.
		 AsyncCallWS task = new AsyncCallWS();
		 task.execute();

		 	
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {}
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {
		/** Filled off the UI thread; onPostExecute hands it to the adapter as Partieslist. */
		String[][] rows;
		/** Per request, so one failed load does not mark the later ones. */
		Boolean isServerReachable = true;

		@Override
		protected Void doInBackground(String... params) {
			SOAP soap = new SOAP();
			SoapObject request = soap.getRequest("getStatewiseResults");
			request.addProperty("accessKey", Constants.accessKey);
			request.addProperty("stateId", stateId);
			 try {
				SoapObject parties  = soap.getValues(request);

				 // The array is sized from the reply's property count and replaces Partieslist whole.
				 rows = new String[parties.getPropertyCount()][4];
				 for (int i = 0; i < parties.getPropertyCount(); i++) {
					 SoapObject response = (SoapObject) parties.getProperty(i);
					 System.out.println("getStatewiseResults values =======> "+response);
					 rows[i][0] = response.getProperty("short_name").toString() ;
					 rows[i][1] = response.getProperty("logo").toString();
					 rows[i][2] = response.getProperty("lead_count").toString();
					 rows[i][3] = response.getProperty("total_count").toString();
				
				 }
			} catch (Exception E) {
				E.printStackTrace();
				isServerReachable =false;
				System.out.println("ERROR:" + E.getClass().getName() + ": "
						+ E.getMessage()); 
			}
			 return null;
			}

		@Override
		protected void onPostExecute(Void result) {
			// Connectivity is checked after the call returns. When offline, the activity finishes
			// and System.exit(0) ends the whole process.
			if (checkInternetConnection()) {
				if (isServerReachable) {
					Partieslist = rows;
					if(stateId == 0){
						Toast.makeText(getApplicationContext(), "Select State" ,Toast.LENGTH_LONG).show();
						Partieslist = new String[0][0];
					}
					loadRun.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} else {
					// On failure the previous Partieslist stays in place, so the list keeps
					// showing the last successful state.
					loadRun.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "Server Not Reachable" ,Toast.LENGTH_LONG).show();
				}
			} else {
				
				Toast.makeText(getApplicationContext(), "Check Internet Connection" ,Toast.LENGTH_LONG).show();
				finish();
				System.exit(0);
			}
		}

		@Override
		protected void onPreExecute() {
			loadRun.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}
	
	
	private void populateListView() {
		adapter = new MyListAdapter();

		list = (ListView) findViewById(R.id.partyListViews);
		list.setAdapter(adapter);
		list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		selectParty = parent.getItemAtPosition(position).toString();
		Toast.makeText(parent.getContext(),
				"You selected: " + selectParty, Toast.LENGTH_LONG)
				.show();
	}
		@Override
			public void onNothingSelected(AdapterView<?> arg0) {
		
			}
		});

		}

	private class MyListAdapter extends BaseAdapter {

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		 View itemView = convertView;
         // Recycled row views are reused and inflated only when none is supplied.
         if (itemView == null) {
              itemView = getLayoutInflater()
            .inflate(R.layout.partiies, parent, false);
                                }
        ImageView partySymbol = (ImageView) itemView.findViewById(R.id.mainBottomBar);
        // The drawable is looked up as "img_" plus the logo name; 0 (no such drawable) or -1
        // (lookup threw) falls back to img_default_pp.
        int id = getResId("img_"+Partieslist[position][1]);
        if(id==-1||id==0){
        	
        	partySymbol.setImageResource(R.drawable.img_default_pp);
        	
        }else 
        partySymbol.setImageResource(id);
        
        TextView partyName = (TextView) itemView.findViewById(R.id.partyName);
        partyName.setText(Partieslist[position][0]);
      
        TextView consCount = (TextView) itemView.findViewById(R.id.leadConstituency);
  // Shows leads over total, for example "12/39".
  consCount.setText(Partieslist[position][2]+"/"+Partieslist[position][3]);
 RelativeLayout partylead =
        (RelativeLayout) itemView.findViewById(R.id.partylead);
 // Colours cycle through the ColorCodes entries, so position 6 reuses the colour of position 0.
 partylead.setBackgroundColor(Color.parseColor(Constants.ColorCodes[position%Constants.ColorCodes.length]));
                                                            return itemView;
                     }
	@Override
	public int getCount() {

		return Partieslist.length;
	}

	@Override
	public Object getItem(int arg0) {

		// The party's short_name, shown when its row is selected.
		return Partieslist[arg0][0];
	}

	@Override
	public long getItemId(int arg0) {

		// Every row reports id 0.
		return 0;
	}
}
	public int getResId(String Variable) {
		int resId = -1;
		try {
			// Hyphens and spaces become underscores to match resource naming. For example,
			// "img_abc-x y" is looked up as "img_abc_x_y".
			Variable = Variable.replace("-", "_").replace(" ", "_");
			if (Variable != null)
				resId = getResources().getIdentifier(Variable, "drawable",
						getPackageName());
		} catch (Exception e) {
		}
		return resId;

	}
	/**
	 * Returns true only when an active network exists and reports itself both available and
	 * connected.
	 */
	private boolean checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			System.out.println("Internet Connection Not Present");
			return false;
		}

	}
}
