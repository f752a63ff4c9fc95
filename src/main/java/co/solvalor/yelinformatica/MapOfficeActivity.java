/*
 * Shows an office location as a marker on a Google map. A latitude and longitude passed in the
 * intent are used directly. Otherwise, on resume, the address extra is sent to ManagerData under a
 * progress dialog, and responseData receives the resulting LatLng. setUpMap adds the marker at
 * once and zooms the camera after a short delay.
 */
package co.solvalor.yelinformatica;

import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import co.solvalor.yelinformatica.data.HandlerResponseData;
import co.solvalor.yelinformatica.data.ManagerData;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class MapOfficeActivity extends CouponStarBaseActivity {

	public static final String ADDRESS = "adress";
	public static final String LATITUDE = "latitutde";
	public static final String LONGITUDE = "longitude";
	private static final String TAG = "MapOfficeActivity";
	private String adressOffice = null;
	private GoogleMap mMap;
	private ProgressDialog pd;
	private LatLng latLng = null;
	
	/**
	 * Any result that isn't a LatLng only closes the dialog. Errors close it and go to the base
	 * class's handlerErrorType.
	 */
	HandlerResponseData responseData = new HandlerResponseData() {
		
		@Override
		public void onSuccessResponse(Object data) {
			if(pd!=null)
				pd.dismiss();
			if (data instanceof LatLng) {
				latLng = (LatLng)data;
				try {
					setUpMap();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		
		@Override
		public void onErrorResponse(TypeError error) {
			if (pd != null)
				pd.dismiss();
			Log.e(TAG, "Error LatLng");
			handlerErrorType(error, MapOfficeActivity.this);
			
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adressOffice = getIntent().getStringExtra(ADDRESS);
		// Missing extras give 0.0, which stands for no point: the address is geocoded instead.
		double latitutde = getIntent().getDoubleExtra(LATITUDE, 0.0);
		double longitude = getIntent().getDoubleExtra(LONGITUDE, 0.0);
		// Only the pair 0.0/0.0 counts as no point; (4.6, 0.0), for example, is kept as a real
		// position.
		latLng = (latitutde == 0 && longitude == 0) ? null : new LatLng(latitutde, longitude);
		setContentView(R.layout.activity_map_office);
		initMapIfNeeded();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initMapIfNeeded();
		// latLng is null when the intent brought no point, or after finish().
		if (latLng == null) {
			pd = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.loading));
			pd.show();
			ManagerData.getInstance(getApplicationContext()).getLatLngGoogleMaps(adressOffice, responseData);
		}
		else
			try {
				setUpMap();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * mMap stays null if the map fragment yields no map, and setUpMap then does nothing; onResume
	 * tries again.
	 */
	private void initMapIfNeeded () {
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		}
	}
	
	private void setUpMap() throws Exception {
		if (mMap != null) {
			Log.i(TAG, "LAT : "+ latLng.latitude + " LOG : " + latLng.longitude);
			MarkerOptions markers =new MarkerOptions().position(latLng);
			mMap.addMarker(markers);
			// Posted to the main looper 500 ms later, when the camera animates to the point at
			// zoom level 15.
			Handler handler = new Handler(getMainLooper());
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
				}
			}, 500);
		}
	}

	@Override
	public void finish() {
		// Clears the point so a later onResume on this instance would geocode the address again.
		latLng = null;
		super.finish();
	}
	
	/**
	 * Takes the first of up to 5 geocoder matches for the address. Any exception, including one
	 * from an empty match list, gives null.
	 */
	private LatLng getLatLong () {
		
		Geocoder coder = new Geocoder(this);
		List<Address> address;
		LatLng point = null;

		try {
			address = coder.getFromLocationName(adressOffice, 5);
			if (address != null) {
				Address location = address.get(0);
				point = new LatLng(location.getLatitude(), location.getLongitude() );
			}

		} catch (Exception ex) {
		}
		return point;
	}
}
