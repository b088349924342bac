package com.dalravan.jone.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Reads the last known location once, at construction time. The update callbacks are empty, and
 * the updates are removed once it is read, so the stored coordinates never refresh on their own.
 */
public class LocationTracker extends Service implements LocationListener 
{
	
	private final Context context;
	
    // flag for GPS status
   boolean gpsEnabled = false;
 
    // flag for network status
   boolean networkEnabled = false;
 
    // flag for location availability
    boolean locationAvailable = false;
     
    Location lastLocation;
    
    double latitude; // latitude
    double longitude; // longitude
 
    // Declaring a Location Manager
    LocationManager locationManager;
 
    public LocationTracker(Context context) {
        this.context = context;
        // Runs in the constructor, so the passed context must already be usable for
        // getSystemService.
        requestLocation();
    }
 
	/**
	 * Registers for updates every 1000 ms or 1 m on each enabled provider, seeds the
	 * coordinates from the last fix and removes the updates again. When both providers are
	 * enabled, the GPS result is read second and wins if it is non-null. Any exception is
	 * swallowed, and the last stored location is returned, which may be null.
	 */
	public Location requestLocation()
	{
		try {
			locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
	 
	  
	        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	 
	        if (gpsEnabled || networkEnabled) {
	        	locationAvailable = true;
	        	
	            //First get location from Network Provider
	            if (networkEnabled) {
	                // Passes this object as the listener; the location manager keeps a reference
	                // to it until the updates are removed below.
	                locationManager.requestLocationUpdates(
	                        LocationManager.NETWORK_PROVIDER,
	                        1000,
	                        1, this);
	                if (locationManager != null) {
	                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	                    if (lastLocation != null) {
	                        latitude = lastLocation.getLatitude();
	                        longitude = lastLocation.getLongitude();
	                    }
	                }
	            }
	            //get the location by gps
	            if (gpsEnabled) {
	                locationManager.requestLocationUpdates(
	                        LocationManager.GPS_PROVIDER,
	                        1000,
	                        1, this);
	                if (locationManager != null) {
	                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	                    if (lastLocation != null) {
	                        latitude = lastLocation.getLatitude();
	                        longitude = lastLocation.getLongitude();
	                    }
	                }
	            }
	        }
	        else {
	        	locationAvailable = false;
	        }
	        locationManager.removeUpdates(this);
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return lastLocation;
	}
	
  
    /**
     * Falls back to the cached value, which is 0.0 if no fix was ever obtained.
     */
    public double getLatitude(){
        if(lastLocation != null){
            latitude = lastLocation.getLatitude();
        }
		return latitude;
    }
     
    /**
     * Function to get longitude
     * */
    public double getLongitude(){
        if(lastLocation != null){
            longitude = lastLocation.getLongitude();
        }
		return longitude;
    }
   
 
    /**
     * Function to check if a location provider is enabled
     * @return boolean indicating if there is a provider
     * */
    public boolean isLocationAvailable(){
        return this.locationAvailable;
    }
    
    
  @Override
  public void onLocationChanged(Location location) {
     
  }
 
  @Override
  public void onProviderDisabled(String provider) {
     
  }

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	

}
