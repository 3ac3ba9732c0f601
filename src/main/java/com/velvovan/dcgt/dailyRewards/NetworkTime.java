/*
 * Fetches the current time from a server on a background thread and keeps it in a static Date.
 * sharedManager lazily creates one instance through AutoClass, and getServerTime starts
 * connectServer on a new thread unless a request is already running. Each response line is
 * Base64-decoded, parsed from fixed character positions into a Date, stored, and announced with
 * the finish notification. Timeouts and parse failures leave the cached date null.
 */
package com.velvovan.dcgt.dailyRewards;

import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;

import org.apache.http.conn.ConnectTimeoutException;
import org.cocos2d.utils.Base64;

public class NetworkTime 
{
	public final static String TIME_URL = "http://timeserver.example/time.php";
	/** System property that, when set, replaces TIME_URL (e.g. a local stand-in server). */
	public final static String TIME_URL_PROPERTY = "NetworkTime.TIME_URL";
	/**
	 * connectServer posts a literal with the same value, so listeners can register with this
	 * constant.
	 */
	public final static String networkTimeGetServerTimeDidFinishNotification = "NetworkTimeGetServerTimeDidFinishNotification";
	/**
	 * The date is static, so it is shared by every instance, and the constructor resets it;
	 * releaseManager followed by sharedManager therefore clears the cached time.
	 */
	protected static Date cachedDate;
	
	static private NetworkTime pNetworkTime = null;
	
	/*whether a server time request is in progress*/
	protected boolean isGettingServerTime;
	
	/** To get the sharedManager object**/
	static public NetworkTime sharedManager()
	{
		if (pNetworkTime == null)
		{
			pNetworkTime = (NetworkTime) AutoClass.newInstance("com.velvovan.dcgt.dailyRewards.NetworkTime");
		}
		return pNetworkTime;
	}
	
	/**To release sharedManager object**/
	static public void releaseManager()
	{	
		if (pNetworkTime != null)
		{
			pNetworkTime = null;
		}
	}
	
	static public void getServerTime()
	{
		NetworkTime.sharedManager().getServerTimeNow();		
	}
	
	/** get date**/
	public Date cachedDate()
	{
		return NetworkTime.sharedManager().getcachedDate();
	};
	
	public NetworkTime()
	{
		if (this != null)
		{
			cachedDate = null;
		}
	}
	/** To create a new thread for getting server time**/
	private void getServerTimeNow()
	{
		// The flag is set on the calling thread before the worker starts and cleared at the end of
		// connectServer, so a second call during a request does nothing.
		if (!isGettingServerTime)
		{
			isGettingServerTime = true;
			Thread t = new Thread(){
				@Override
				public void run()
				{
					connectServer();
				}
			};
			t.start();
		}
	}
	
	/** to connect to server **/
	private void connectServer()
	{
		isGettingServerTime = true;
		InputStream is = null;
        try
        {
        	// The system property overrides the built-in address when it is set.
        	URL url = new URL(System.getProperty(TIME_URL_PROPERTY, TIME_URL));                                      
            is = url.openStream();  // throws an IOException
            BufferedInputStream bis = new BufferedInputStream(is);
            DataInputStream dis = new DataInputStream(bis);
            String line;
            String dateStr = null;
            // Each line replaces the cached date and posts its own notification, so with several
            // lines the last one wins.
            while ((line = dis.readLine()) != null)
            {
            	byte[] data = Base64.decode(line, 0);
            	dateStr = new String(data, "UTF-8");
            	if (cachedDate != null)
            	{
            		cachedDate = null;	
            	}
            	// The decoded text must hold year at 0–3, month at 5–6, day at 8–9, hour at 11–12
            	// and minute at 14–15; Date's constructor takes years from 1900 and zero-based
            	// months, hence the offsets.
            	int year = Integer.valueOf(dateStr.substring(0, 4)) - 1900;
            	int month = Integer.valueOf(dateStr.substring(5, 7)) - 1;
            	int day = Integer.valueOf(dateStr.substring(8, 10));
            	int hour = Integer.valueOf(dateStr.substring(11, 13));
            	int minute = Integer.valueOf(dateStr.substring(14, 16));
            	// Seconds take the rest of the string, so trailing characters make the parse
            	// throw, and the generic catch then leaves the cache null.
            	int second = Integer.valueOf(dateStr.substring(17));
            	
            	cachedDate = new Date(year, month, day, hour, minute, second);
            	NSNotificationCenter.defaultCenter().postNotification("NetworkTimeGetServerTimeDidFinishNotification", this, null);                      
            }                                     
        }
        
        catch (SocketTimeoutException e)
        {
        	cachedDate = null;
        }
        catch(ConnectTimeoutException timeout)
        {
        	cachedDate = null;
        }
        catch (MalformedURLException mue)
        {
            System.out.println("Ouch - a MalformedURLException happened.");
            mue.printStackTrace();
        }
        catch (IOException ioe)
        {
        	System.out.println("Oops- an IOException happened.");
            ioe.printStackTrace();
        }
        catch(Exception e)
        {}
        finally
        {
            try	{	is.close();	}
            catch (IOException ioe)	{}
            catch (Exception e)	{}
        }
        // The flag is cleared on every path out of the try, which allows the next request.
        isGettingServerTime = false;
	}
	protected Date getcachedDate()
	{
		return cachedDate;
	}
}
