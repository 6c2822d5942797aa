/*
 * Holds app-wide mutable state in static fields, such as login flags, the chosen state and
 * constituency, and user and device details, along with helpers for casing, date text, a bitmap
 * memory cache, pixel scaling and connectivity. getResID, dptoPX, pxtodptoPX and
 * checkInternetConnection read applicationContext, so it must be assigned before they run. The
 * date helpers take text shaped like "yyyy-MM-dd HH:mm:ss" and look months up in strMonthList by
 * their 1-based number.
 */
package com.norsarex.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class Constants {

	public static String manufacturer = "";
	public static String model = "";
	public static Context applicationContext;
	/**
	 * Runtime reports bytes, so dividing by 1024 gives kilobytes: a 64 MB heap gives 65536 here
	 * and a cache of 8192.
	 */
	static final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024); // Max Memory available for allocation
	static final int cacheSize = maxMemory / 8;                                   // 1/8th memory
	public static String apiKey = "YOUR_API_KEY";
	public static String selectedState;
	public static String adType;
	public static String selectedConstituency;
	public static boolean isLogIn = false;
	public static boolean isNotification = false;
	public static String registerId = "",strLeaderImageUrl,strMoviesImageUrl,strNewsImageUrl,strGalleryImageUrl,userId,userImageURL;
	/**
	 * Filled in step with TotalConstituency by Database.getStates, so the same index names a state
	 * and its constituency count; that method appends without clearing.
	 */
	public static List<String> States = new ArrayList<String>();

	public static String[] ColorCodes = { "#87c809", "#fff200", "#ff6200", "#0f823f",
											  "#00a2ff", "#ffb400" }; 

	
	public static List<String> TotalConstituency = new ArrayList<String>();
	
	/**
	 * Set from the stored selection by DatabaseTable.getSelected.
	 */
	public static Boolean	isAnswered = false;
	
	/**
	 * Each bitmap counts by its size in kilobytes, so this cache holds up to cacheSize kilobytes.
	 */
	public static LruCache<String, Bitmap> imageCache = 
			new LruCache<String, Bitmap>(cacheSize) {
		// Integer division, so a bitmap under 1024 bytes weighs 0 against the limit.
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};
	
	public static String JsonURL = "http://politics.example/index.php/";

	public static String POST = "POST";
	public static String GET = "GET";
	public static String apiKeyId = "2";

	public static String senderId = "YOUR_GCM_SENDER_ID";
	
	
	public static String appVersion = "";
	public static int osVersion = 0;
	public static String userFBID = "";
	public static String userEmailID = "";
	public static String userName = "";
	public static String accessKey = "";
	public static String lastCall = "0000-00-00 00:00:00";
	public static String languageType = "0";
	public static String newsNotify = "0";
	public static String aboutUrl;
	public static String imagePath = Environment.getDataDirectory().getAbsolutePath()+ "/data/";
	public static Map<String,String> languageId = new HashMap<String, String>();

	/**
	 * Indexed with month minus one, so month 1 gives "JAN"; a month outside 1 to 12 throws.
	 */
	public static String[] strMonthList = {
		"JAN",
		"FEB",
		"MAR",
		"APR",
		"MAY",
		"JUN",
		"JUL",
		"AUG",
		"SEP",
		"OCT",
		"NOV",
		"DEC",
	};
	
	public static String unableReachServer = "Unable to reach our server. Please try again later";

	public static boolean isReviewLogin = false;
	public static boolean isReviewComment = false;
	public static String statusChange = "0";
	public static String showText = "";
	public static int showPage;

	/**
	 * Removes spaces and lowercases the label, so "Tamil Nadu" becomes "tamilnadu", then looks up
	 * a drawable of that name in the app package. getIdentifier gives 0 when no such drawable
	 * exists; -1 comes only from a thrown exception, for example a null label or an unset
	 * applicationContext.
	 */
	public static int getResID(String Variable){
		try {
			String temp = Variable.replace(" ", "").toLowerCase();
			if(temp != null){
				return applicationContext.getResources().getIdentifier(temp, "drawable", applicationContext.getPackageName()); 
			}else{
				return -1;
			}
		} catch (Exception E) {
			return -1;
		}
	}
	 
	/**
	 * Uppercases only the first character and leaves the rest as is, so "aBC" gives "ABC"; null
	 * and empty strings come back unchanged.
	 */
	public static String ChangeFirstLetterUpper(String Str){
	    String OutputStr ="";
	    if(Str !=null && Str.length() > 0)
	    	OutputStr = Str.substring(0, 1).toUpperCase() + Str.substring(1);
	    else
	    	OutputStr =Str;
	        return OutputStr;
	}
	/**
	 * Unlike ChangeFirstLetterUpper, the rest is lowercased, so "JAN" gives "Jan"; null and empty
	 * strings come back unchanged.
	 */
	public static String UpperCaseLeader(String Str){
	    String OutputStr ="";
	    if(Str !=null && Str.length() > 0){
	    	
	    	OutputStr = Str.substring(0, 1).toUpperCase() + Str.substring(1).toLowerCase(); 

	        
	    }else{
	    	OutputStr =Str;
	    }
	    
	        return OutputStr;
	}
	
	/**
	 * Splits on '-' only, so any time part stays joined to the day: "yyyy-03-07 10:20:00" gives
	 * "Mar 07 10:20:00, yyyy". The day keeps its leading zero, and nothing is caught, so a
	 * malformed string throws.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String dateFormat_MON_DD_HH_MM(String date) {
		
		String[] splitDateTime = date.split("-");
		
		String finalDate = UpperCaseLeader(strMonthList[Integer.parseInt(splitDateTime[1])-1])+" "+splitDateTime[2]+", "+splitDateTime[0];
		
		return finalDate;
	}
	
	/**
	 * Expects "yyyy-MM-dd HH:mm:ss" and compares it field by field with the device clock. Relative
	 * text appears only when the first differing field differs by exactly 1 or 2. The same hour,
	 * or larger gaps, give the absolute form. Minutes are zero-padded, so minute 5 prints as
	 * ":05". Any parse or index error returns "".
	 */
	public static String getDateTime(String time) {
		
		String finalDate;
		try {
			// The clock is formatted with the same pattern and split the same way as the input, so
			// both sides become plain integers for the field comparisons below.
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
	        Calendar cal = Calendar.getInstance();
			String TodayDate = dateFormat.format(cal.getTime());
			
						
			String[] part = TodayDate.split(" ");
			String[] date = part[0].split("-");
			int currentYear = Integer.parseInt(date[0]);
			int currentMonth = Integer.parseInt(date[1]);
			int currentDate = Integer.parseInt(date[2]);
			int currentHour = Integer.parseInt(part[1].split(":")[0]);
			
			String[] given = time.split(" ");
			String[] splitDate = given[0].split("-");
			
			int givenYear = Integer.parseInt(splitDate[0]);
			int givenMonth = Integer.parseInt(splitDate[1]);
			int givenDate = Integer.parseInt(splitDate[2]);
			String[] splitTime = given[1].split(":");
			int givenHour = Integer.parseInt(splitTime[0]);
			String givenMin = String.format(Locale.US, "%02d", Integer.parseInt(splitTime[1]));
			
			// Hours 12 to 23 are PM; 0 to 11, and 24 if it appears, are AM.
			String meri;
			if(givenHour >= 12 && givenHour < 24)
				meri ="PM";
			else
				meri ="AM";
			
			int hour;
			if(givenHour == 12){
				hour = 12;
			} else if(givenHour == 24){
				hour = 0;
			} else {
				// Hour 13 becomes 1 PM and hour 0 becomes 12 AM.
				hour = givenHour == 0 ? 12 : givenHour%12;
			}
			// Only the first differing field decides, so a December post read in January gives "a
			// year ago" even though weeks have passed. A time in the future gives a negative
			// difference and falls to the absolute form.
			if((currentYear - givenYear)==0){
				if((currentMonth- givenMonth)==0){
					if((currentDate - givenDate)==0){
						if((currentHour - givenHour)==0){
							finalDate = givenDate + " " +strMonthList[givenMonth - 1] + " " +givenYear+", "+hour+":"+givenMin+" "+meri;
						}else if((currentHour - givenHour)==1){
							finalDate = "a hour ago";
						}else if((currentHour - givenHour)==2){
							finalDate = "two hours ago";
						}else{
							finalDate = givenDate + " " +strMonthList[givenMonth - 1] + " " +givenYear+", "+hour+":"+givenMin+" "+meri;
						}
					}else if((currentDate - givenDate)==1){
						finalDate = "a day ago";
					}else if((currentDate - givenDate)==2){
						finalDate = "two days ago";
					}else{
						finalDate = givenDate + " " +strMonthList[givenMonth - 1] + " " +givenYear+", "+hour+":"+givenMin+" "+meri;
					}
				}else if((currentMonth - givenMonth)==1){
					finalDate = "a month ago";
				}else if((currentMonth - givenMonth)==2){
					finalDate = "two months ago";
				}else{
					finalDate = givenDate + " " +strMonthList[givenMonth - 1] + " " +givenYear+", "+hour+":"+givenMin+" "+meri;
				}
			}else if((currentYear - givenYear)==1){
				finalDate = "a year ago";
			}else if((currentYear - givenYear)==2){
				finalDate = "two years ago";
			}else{
				finalDate = givenDate + " " +strMonthList[givenMonth - 1] + " " +givenYear+", "+hour+":"+givenMin+" "+meri;
			}
		} catch(Exception E){
			finalDate = "";
			E.printStackTrace();
		}
		return finalDate;
	}
	
	/**
	 * Always gives the absolute form: parsed day, capital month, the year only when it differs
	 * from the clock's year, then the 12-hour time. For day 7 of month 3 at 15:20 in the current
	 * year the text is "7 MAR , 03:20 PM".
	 */
	public static String getDate(String time) {
		String finalDate;
		try {
			
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
	        Calendar cal = Calendar.getInstance();
			String TodayDate = dateFormat.format(cal.getTime());
			
			
			String[] Todaypart = TodayDate.split(" ");
			String[] TodaypartDate = Todaypart[0].split("-");
			int currentYear = Integer.parseInt(TodaypartDate[0]);
			
			String[] given = time.split(" ");
			String[] splitDate = given[0].split("-");
			
			int givenYear = Integer.parseInt(splitDate[0]);
			int givenMonth = Integer.parseInt(splitDate[1]);
			int givenDate = Integer.parseInt(splitDate[2]);
			String[] splitTime = given[1].split(":");
			int givenHour = Integer.parseInt(splitTime[0]);
			String givenMin = splitTime[1];
			
			String meri;
			if(givenHour >= 12 && givenHour < 24)
				meri ="PM";
			else
				meri ="AM";
			
			// A "0" is put before a single-digit hour % 12, so hour 15 gives "03" and 22 gives
			// "10". Minutes keep the text exactly as given.
			String hour;
			if(givenHour == 12){
				hour = "12";
			} else if(givenHour == 24){
				hour = "0";
			} else {
				hour = (givenHour%12 < 10 ? "0" : "") + givenHour%12;
			}

			String year;
			if(currentYear == givenYear){
				year = "";
			}else{
				year = givenYear+"";
			}
			
			finalDate = givenDate + " " +strMonthList[givenMonth - 1] + " " +year+", "+hour+":"+givenMin+" "+meri;
			
		} catch(Exception E){
			finalDate = "";
			E.printStackTrace();
		}
		return finalDate;
	}
	
	/**
	 * Gives only the absolute date, with no time and no comparison to the clock; the day is
	 * parsed, so for day 07 of month 03 the text begins "7 MAR ". Any parse or index error returns
	 * "" and prints the stack trace.
	 */
	public static String getRelDate(String time) {
		
		String finalDate;
		try {
			
			String[] part = time.split(" ");
			String[] partDate = part[0].split("-");
			
			int givenYear = Integer.parseInt(partDate[0]);
			int givenMonth = Integer.parseInt(partDate[1]);
			int givenDate = Integer.parseInt(partDate[2]);

			finalDate = givenDate + " " +strMonthList[givenMonth - 1] + " " +givenYear;

		} catch(Exception E){
			finalDate = "";
			E.printStackTrace();
		}
		return finalDate;
	}

	/**
	 * Returns null when the id is not cached or has been evicted.
	 */
	public static Bitmap getImageFromCache(String id){
		return imageCache.get(id);
	}

	/**
	 * Stores only when the id is absent, so a newer bitmap under an existing id does not replace
	 * the cached one; the lookup also marks that entry as recently used.
	 */
	public static void addImageToCache(String id, Bitmap bitmap){
		if (getImageFromCache(id) == null) {
			imageCache.put(id, bitmap);
		}
	}
	
	/**
	 * Halves the value and then treats it as dp, so 20 becomes 10 dp and goes through dptoPX.
	 */
	@SuppressWarnings("static-access")
	public static float pxtodptoPX(float initpx) {
		float px,dp;
		
		dp = initpx / 2;
		px = Constants.dptoPX(dp);
		return px;
	}
	
	/**
	 * Scales by the screen's horizontal physical dpi over DENSITY_DEFAULT (160), not by the
	 * density bucket, and rounds to a whole pixel: with xdpi 320, 10 dp gives 20 px.
	 */
	@SuppressWarnings("static-access")
	public static float dptoPX(float dp) {
	    DisplayMetrics displayMetrics = applicationContext.getResources().getDisplayMetrics();
	    float px = Math.round(displayMetrics.xdpi / displayMetrics.DENSITY_DEFAULT * dp);
	    
	     return px;
	}
	
	/**
	 * True only when there is an active network that reports both available and connected; with
	 * none, the null check ends the expression before the other calls.
	 */
	public static boolean checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) applicationContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		return conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected();
		
	}	
	/**
	 * Declared before URL and NAMESPACE because static fields initialise in text order; moved
	 * below them, both would begin with "null".
	 */
	private static String url = "http://polling.example/"; 
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static String URL = url + "webservices.php?wsdl";
	public static String NAMESPACE = url + "webservices.php/";
}
