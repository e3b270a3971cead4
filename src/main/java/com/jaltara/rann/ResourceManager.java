/*
 * Answers device queries for the framework: a non-loopback IP address, the active network type as
 * a small integer, and opening the phone dialer. The constructor stores the activity and fetches
 * the ConnectivityManager that getActiveNetType needs.
 */
package com.jaltara.rann;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

class ResourceManager
{
	private ConnectivityManager m_ConnectMgr			= null;
	private RMFrameworkActivity m_Activity;

	ResourceManager(RMFrameworkActivity activity)
	{
		m_Activity = activity;
		m_ConnectMgr = (ConnectivityManager)activity.getSystemService(activity.CONNECTIVITY_SERVICE);
	}

	String getIpAddress()
	{
		try
		{
			// Returns the first non-loopback address found on any interface, IPv4 or IPv6, in
			// enumeration order.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress())
					{
						return inetAddress.getHostAddress();
					}
				}
			}
		}
		catch (SocketException e)
		{
			e.printStackTrace();
		}
		// Used when no such address exists or enumeration fails.
		return "0.0.0.0";
	}

	// Opens the dialer with the number filled in; true once the dialer has been started.
	boolean callPhone(String sPhoneNumber)
	{
		// Any failure, such as no app handling ACTION_DIAL, is caught and reported as false.
		try
		{
			m_Activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sPhoneNumber)));
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/*
	NetworkInfo getActiveNetworkInfo () 
      | Returns details about the currently active default data network. 
  Network getActiveNetwork () 
      | Returns details about the currently active default data network.
	 */
	
	int getActiveNetType()
	{
		// Codes: 0 none or other, 1 Wi-Fi, 2 mobile, 3 WiMAX.
		int iRes = 0;																	// none

        NetworkInfo activeInfo 	= m_ConnectMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo is null without a default network; a network that is present but
        // not connected also yields 0.
        if (activeInfo != null && activeInfo.isConnected())
        {
            switch(activeInfo.getType())
            {
                case ConnectivityManager.TYPE_MOBILE:
                    iRes = 2;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    iRes = 1;
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    iRes = 3;
                    break;
                default:
                    iRes = 0;
                    break;
            }
        }
		return iRes;
	}
}
