/*
 * Reads a parcelled list of shops from the launching intent, reuses or creates the map fragment in
 * its container, and waits for the asynchronous map callback. onMapReady then adds one titled
 * marker for each shop that has both coordinates and tags each marker with its shop. It moves the
 * camera to the first placed marker and opens the shop screen when a marker's info window is
 * tapped. mShops is set in onCreate before getMapAsync, so it is ready when the callback reads it.
 */
package com.pelrodor.pelrodor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.model.Shop;

import java.util.ArrayList;

/**
 * Shows the dive centers handed over in the "dive_centers" extra as map pins. Tapping a pin's info
 * window opens that shop.
 */
public class ShopsMapActivity extends FragmentActivity implements OnMapReadyCallback {

    private final String TAG = getClass().getSimpleName();

    private ArrayList<Shop> mShops;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shops_map);

        // The extra is left out when the list had no items.
        mShops = getIntent().getParcelableArrayListExtra("dive_centers");
        // After this guard, onMapReady can log the size and loop without a null check.
        if (mShops == null) {
            mShops = new ArrayList<Shop>();
        }

        SupportMapFragment mSupportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.shops_map_container);
        // After the activity is recreated, the fragment manager already holds the map fragment, so
        // a second one is not added over it.
        if (mSupportMapFragment == null) {
            mSupportMapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.shops_map_container, mSupportMapFragment).commit();
        }
        // onMapReady is called later on the main thread, once the map is ready.
        mSupportMapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        Log.d(TAG, "onMapReady shops " + mShops.size());
        LatLng first = null;
        for (Shop shop : mShops) {
            // Shops without both coordinates get no pin.
            if (shop.getLatitude() != null && shop.getLongitude() != null) {
                LatLng position = new LatLng(shop.getLatitude(), shop.getLongitude());
                Marker marker = map.addMarker(new MarkerOptions().position(position).title(shop.getName()));
                // The tag carries the shop to the info-window listener below, which reads it back
                // with a cast.
                marker.setTag(shop);
                if (first == null) {
                    first = position;
                }
            }
        }
        // Zoom 10 centres on the first shop that has coordinates. With none, the camera keeps its
        // default view.
        if (first != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(first, 10f));
        }

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Shop shop = (Shop) marker.getTag();
                Log.d(TAG, "onInfoWindowClick " + marker.getTitle());
                Intent intent = new Intent(ShopsMapActivity.this, ShopShowActivity.class);
                // The shop is passed as a Parcelable under the key "shop".
                intent.putExtra("shop", shop);
                startActivity(intent);
            }
        });
    }

}
