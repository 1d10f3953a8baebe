/*
 * Wraps one MobileAppTracker in a lazily created singleton that forwards install and action events
 * and returns the tracker's int results. initiate must run before any tracking call, because it
 * creates the tracker and sets the debug flag and log tag that every other method reads. The array
 * overloads of trackAction convert their input and delegate to the map or list overload. Those log
 * each entry when debug is on, then forward to the tracker.
 */
package com.dornero.mobiletracker;

import android.app.Activity;
import android.util.Log;

import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MobileTracker {

        private static MobileTracker m_instance = null;

        /**
         * The first call creates the instance, and every later call returns that same object.
         */
        public static MobileTracker instance()
		    {
		        if (m_instance == null)
		            m_instance = new MobileTracker();		    
		        return m_instance;
		    }
		    
		    /**
		     * Private, so instances come only from instance().
		     */
		    private MobileTracker()
		    {

		    }
		    
		    private boolean debugOutput=false;
		    /**
		     * Stays null until initiate, so a tracking call made before initiate throws
		     * NullPointerException.
		     */
		    public MobileAppTracker mobileAppTracker=null;
		    /**
		     * This default tag applies only until initiate replaces it with the activity's package
		     * name.
		     */
		    String TAG="com.dornero.mobiletracker";
		    
		    public void initiate(Activity activity,boolean debug)
		    {
		    	debugOutput=debug;
		    	TAG=activity.getPackageName();
		    	if(debugOutput) Log.v(TAG,"initiate mobiletracker");
		    								   
		    	mobileAppTracker=new MobileAppTracker(activity.getBaseContext());

		    }

		    public int trackInstall() {				    	if(debugOutput) Log.v(TAG,"trackinstall");
		    							    	if(debugOutput) Log.v(TAG,"referrer:>>"+mobileAppTracker.getReferrer()+"<<");
		    							    	if(debugOutput) Log.v(TAG,"is inited:>>"+ mobileAppTracker.is_initialized()+"<<");

		    							    	// The tracker's result goes back to the caller
		    							    	// unchanged, whatever the debug logging below does.
		    							    	int rtn=mobileAppTracker.trackInstall();
		    							    	
		    							    	if(debugOutput)
		    							    	{
		    							    		// A failure while reading these getters for logging
		    							    		// only logs a message and never changes the returned
		    							    		// value.
		    							    		try { Log.v(TAG,"matid/success/httpcode: "+ mobileAppTracker.getMatId()+" "+mobileAppTracker.getLastSuccess()+" "+mobileAppTracker.getLastStatusCode());
		    							    			  Log.v(TAG,"domain/package/userid: "+ mobileAppTracker.getDomain()+" "+mobileAppTracker.getPackage_name()+" "+mobileAppTracker.getUserId());
		    							    		}
		    							    		catch(Exception e){Log.v(TAG,"exception in values");}		    								
		    							    	}
		    							    	return rtn;
	     }
		     	    
		    public int trackAction(String eventid) {		    	
		    	if(debugOutput) Log.v(TAG,"trackaction string: "+eventid);

		    	int rtn=mobileAppTracker.trackAction(eventid);
		    	
		    	if(debugOutput)
		    	{
		    		try { Log.v(TAG,"matid/success/httpcode: "+ mobileAppTracker.getMatId()+" "+mobileAppTracker.getLastSuccess()+" "+mobileAppTracker.getLastStatusCode());
		    			  Log.v(TAG,"domain/package/userid: "+ mobileAppTracker.getDomain()+" "+mobileAppTracker.getPackage_name()+" "+mobileAppTracker.getUserId());
		    		}		    								
		    		catch(Exception e){Log.v(TAG,"exception in values");}		    								
		    	}
		    	return rtn;
	    }
		    
		    public int trackAction(String eventid, HashMap smap) {
		    	// With debug on, a null map throws here before the tracker is called.
		    	if(debugOutput) Log.v(TAG,"trackaction map : "+smap.entrySet().size());
		    	if(debugOutput)
		    	{
		    		for (Object entry : smap.entrySet()) {
		    				// With debug output on, every key and value must be a String, or reading
		    				// them as Strings throws.
		    				Map.Entry<String, String> pairs = (Map.Entry<String, String>) entry;
		    				Log.v(TAG, "key/entry: " +pairs.getKey()+" / "+pairs.getValue());
		    			}
		    				}
		    	return mobileAppTracker.trackAction(eventid, smap);		    	
	    }
		    
		    public int trackAction(String eventid,String[] akeys, String[] avalues) {
		    	
		    	if(debugOutput) Log.v(TAG,"trackaction map as k/v arrays: "+akeys.length+" "+avalues.length);
		    	
		    	// Mismatched arrays return 0 without calling the tracker, so 2 keys with 3 values
		    	// gives 0.
		    	if(akeys.length!=avalues.length) return 0;
		    	
		    	// Duplicate keys keep the last value, so keys {"a","a"} with values {"1","2"} give
		    	// a=2.
		    	HashMap<String,String> smap=new HashMap<String,String>();
		    	for(int i=0;i<akeys.length;i++)
		    		smap.put(akeys[i], avalues[i]);
		    	
		    	return trackAction(eventid,smap);		    	
	    }
		        

		    public int trackAction(String eventid,String[] slist) {
		    	if(debugOutput) Log.v(TAG,"trackaction list as array: "+slist.length);

		    	// Copying into an ArrayList makes the next call resolve to the ArrayList overload.
		    	ArrayList<String> alist=new ArrayList<String>(Arrays.asList(slist));		    	
		    	return trackAction(eventid,alist);		    	
	    }
		   
		    public int trackAction(String event_id, ArrayList slist) {

		    	if(debugOutput) Log.v(TAG,"trackaction list: "+ slist.size());
		    	
		    	if(debugOutput)
		    	{
		    		for (Object entry : slist) {
		    				// With debug on, a non-String entry throws ClassCastException here.
		    				Log.v(TAG, "entry: " +(String) entry);
		    			}
		    				}
		    	
		    	return mobileAppTracker.trackAction(event_id,slist);
	    }
		    
		    
		    /**
		     * Returns the status of the tracker's most recent request, whichever call made it.
		     */
		    public int getLastStatusCode() {	    	
		    	return mobileAppTracker.getLastStatusCode();
	    }
		    
		    public boolean getLastSuccess() {	    	
		    	return mobileAppTracker.getLastSuccess();
	    }
		  

}
