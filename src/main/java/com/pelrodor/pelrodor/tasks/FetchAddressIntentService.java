package com.pelrodor.pelrodor.tasks;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;
import android.util.Log;

import com.pelrodor.pelrodor.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * This service uses the Geocoder class to fetch the address from location data.
 */
public class FetchAddressIntentService extends IntentService {
    private static final String TAG = "FetchAddressService";

    // Set the receiver where results of this service are sent.
    protected ResultReceiver mReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d( TAG, "onHandleIntent");
        String errorMessage = "";

        // Get the location passed to this service through an extra.
        LatLng location = intent.getParcelableExtra(
                "com.pelrodor.pelrodor.LOCATION_DATA_EXTRA");

        String addressSearch = intent.getStringExtra(
            "com.pelrodor.pelrodor.ADDRESS_DATA_EXTRA"
        );

        mReceiver = intent.getParcelableExtra("com.pelrodor.pelrodor.RECEIVER");

        // A location or a non-empty address search is required. When both are given, the location
        // is used.
        if( location == null && ( addressSearch == null || addressSearch.equals("") ) ) {
            errorMessage = getString(R.string.no_location_data_provided);
            Log.wtf(TAG, errorMessage);

            // Result code 1 means failure with no address, and 0 means success. The receiver may
            // already be known here.
            deliverResultToReceiver(1, null);
            return;
        }


        // deliverResultToReceiver is a no-op without a receiver, so this call only logs.
        if ( mReceiver == null ) {
            Log.wtf(TAG, "No receiver received. There is nowhere to send the results.");

            deliverResultToReceiver(1, null);
            return;
        }

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        List<Address> addresses = null;

        try {
            if ( location != null ) {
                // Using getFromLocation() returns an array of Addresses for the area immediately
                // surrounding the given latitude and longitude. The results are a best guess and are
                // not guaranteed to be accurate.
                addresses = geocoder.getFromLocation(
                        location.latitude,
                        location.longitude,
                        // We get just a single address.
                        1);
            } else {
                addresses = geocoder.getFromLocationName(
                        addressSearch,
                        1
                );
            }
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = getString(R.string.service_not_available);
            Log.e(TAG, errorMessage, ioException);

            // errorMessage is now non-empty, so the empty-result branch below does not deliver a
            // second failure.
            deliverResultToReceiver(1, null);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = getString(R.string.invalid_lat_long_used);
            // Setting errorMessage likewise prevents a duplicate failure delivery below.
            deliverResultToReceiver(1, null);
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size() == 0) {
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
                Log.e(TAG, errorMessage);
                deliverResultToReceiver(1, null);
            }
        } else {
            // At most one result was requested.
            Address address = addresses.get(0);
            deliverResultToReceiver(0, address);
        }

    }


    /**
     * Sends the result code and the found address to the receiver.
     */
    private void deliverResultToReceiver(int resultCode, Address address ) {
        Log.d( TAG, "deliverResultToReceiver " + address );

        if ( mReceiver == null ) {
            return;
        }

        Bundle bundle = new Bundle();
        // On failure the address is null, and the bundle then carries a null entry under the key.
        bundle.putParcelable("com.pelrodor.pelrodor.RESULT_DATA_KEY", address);
        mReceiver.send(resultCode, bundle);
    }
}
