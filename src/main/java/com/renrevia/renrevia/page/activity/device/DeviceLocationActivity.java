/*
 * Shows a device's position, identified by its MAC address, on a Google map together with a street
 * name for that spot. Once the map is ready, getGpsInfo starts phone location updates, arms a
 * one-shot timer that asks LocationHelper for a fused-provider fix after five seconds, and
 * requests the device's coordinates from the server. Those coordinates, or values cached in SpUtil
 * under keys built from the MAC address, go to showEarphoneLocation, which places a marker, moves
 * the camera and reverse-geocodes the point. The map view's lifecycle is driven by this activity's
 * own onCreate, onResume, onPause and onDestroy.
 */
package com.renrevia.renrevia.page.activity.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.obririx.tools_base.bean.BaseEmpty;
import com.obririx.tools_base.util.DensityUtil;
import com.obririx.tools_base.util.LogUtil;
import com.obririx.tools_base.util.SpUtil;
import com.obririx.tools_base.util.net.BaseObserver;
import com.obririx.tools_base.util.net.RetrofitUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.net.AddDevice;
import com.renrevia.renrevia.databinding.ActivityDeviceLocationBinding;
import com.renrevia.renrevia.page.activity.BaseRenreViaActivity;
import com.renrevia.renrevia.util.LocationHelper;
import com.renrevia.renrevia.util.gps.GPS;
import com.renrevia.renrevia.util.gps.GPSConverterUtils;
import com.renrevia.renrevia.util.net.RetrofitFactory;
import com.renrevia.renrevia.util.RenreViaSpKeys;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceLocationActivity extends BaseRenreViaActivity {


    /**
     * Delay in milliseconds, 5 * 1000 = 5000, before the timer asks for a fused location fix.
     */
    private static final int GET_LOCATION_OVER_TIME = 5 * 1000;

    /**
     * initData reads the address back under the same "macAddress" key, so both strings must match.
     */
    public static Intent initIntent(Context context, String macAddress) {
        Intent intent = new Intent(context, DeviceLocationActivity.class);
        intent.putExtra("macAddress", macAddress);
        return intent;
    }

    /**
     * Null until onMapReady; the drawing and camera code is reached only through getGpsInfo, which
     * runs from that callback.
     */
    protected GoogleMap mGoogleMap;
    private ActivityDeviceLocationBinding deviceLocationBinding;
    private String macAddress;
    private LocationHelper locationHelper;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * One-shot timer, replaced on each start and cancelled in onDestroy.
     */
    private Timer getLocationTimer;

    @Override
    protected void initData() {
        super.initData();
        macAddress = getIntent().getStringExtra("macAddress");

        try {
            // Construction errors are only printed, leaving locationHelper null, which getGpsInfo
            // and onDestroy check for. The listener passed here is a field initializer, so it
            // already exists when initData runs.
            locationHelper = new LocationHelper(getActivityForNotNull(), false, onLocationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivityForNotNull());
        getDeviceDisconnectData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleMapOptions options = new GoogleMapOptions();
        options.mapType(GoogleMap.MAP_TYPE_NORMAL)
                .compassEnabled(false)
                .rotateGesturesEnabled(false)
                .tiltGesturesEnabled(false);

        // The map loads asynchronously; getGpsInfo waits for it because the drawing code
        // dereferences mGoogleMap.
        deviceLocationBinding.mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                getGpsInfo();
            }
        });
        // MapView needs its host's lifecycle calls forwarded; onResume, onPause and onDestroy
        // below do the same.
        deviceLocationBinding.mapView.onCreate(savedInstanceState);
    }


    @Override
    protected int getContentViewId() {
        // onCreate reads deviceLocationBinding right after super.onCreate, so it must be assigned
        // by then.
        deviceLocationBinding = ActivityDeviceLocationBinding.inflate(getLayoutInflater());
        setContentView(deviceLocationBinding.getRoot());
        return -1;
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (deviceLocationBinding.mapView != null) {
            deviceLocationBinding.mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (deviceLocationBinding.mapView != null) {
            deviceLocationBinding.mapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the location listener and cancels the pending timer task before the map view is
        // destroyed.
        if (locationHelper != null) {
            locationHelper.removeListener();
        }
        stopGetLocationTimer();
        if (deviceLocationBinding.mapView != null) {
            deviceLocationBinding.mapView.onDestroy();
        }
    }

    private void stopGetLocationTimer() {
        if (getLocationTimer != null) {
            getLocationTimer.cancel();
        }
    }

    private void startGetLocationTimer() {
        // Cancels any earlier timer so only one request is pending; a cancelled Timer cannot be
        // scheduled again, so a new one is built.
        stopGetLocationTimer();
        getLocationTimer = new Timer();
        getLocationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread; the isFinishing check drops the request
                // if the activity is closing when the 5000 ms elapse.
                if (getActivityForNotNull().isFinishing()) return;
                locationHelper.getGoogleLocation(getActivityForNotNull(), fusedLocationClient);
            }
        }, GET_LOCATION_OVER_TIME);
    }

    /**
     * 获取手机GPS的信息
     */
    private void getGpsInfo() {
        // Skipped when LocationHelper failed to construct in initData.
        if (locationHelper != null) {
            locationHelper.startGetLocation();
        }
        startGetLocationTimer();
        getEarphoneLocation();
    }

    private void getEarphoneLocation() {
        // Cached coordinates for this device, read with keys formatted from the MAC address; they
        // are the fallback for every failed or unusable server value.
        float oldLng = SpUtil.getFloat(String.format(RenreViaSpKeys.DEVICE_LAST_LONGITUDE, macAddress));
        float oldLat = SpUtil.getFloat(String.format(RenreViaSpKeys.DEVICE_LAST_LATITUDE, macAddress));
        RetrofitFactory.getDeviceApi()
                .getDeviceLatLng(macAddress)
                .compose(RetrofitUtil.schedulersTransformer())
                .subscribe(new BaseObserver<AddDevice.DeviceData>() {
                    @Override
                    protected void onSuccees(BaseEmpty<AddDevice.DeviceData> t) throws Exception {
                        // Start from the cached values. A server field that is missing,
                        // unparseable, or zero leaves the cached value in place.
                        float lng = oldLng, lat = oldLat;
                        // Example: cached 120.5/31.2 with server lng "0" and lat "abc" shows
                        // 120.5/31.2; server "-73.9"/"40.7" shows -73.9/40.7.
                        if (t != null && t.getData() != null) {
                            try {
                                lng = Float.parseFloat(t.getData().getLng());
                                LogUtil.e("lng : " + lng);
                                // Zero counts as "no fix", so it falls back to the cached value.
                                // West and south are negative and are kept.
                                lng = lng == 0 ? oldLng : lng;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                lat = Float.parseFloat(t.getData().getLat());
                                LogUtil.e("lat : " + lat);
                                lat = lat == 0 ? oldLat : lat;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        showEarphoneLocation(lng, lat);
                    }

                    @Override
                    protected void onFailure(Throwable e, int errorCode) throws Exception {
                        // Any request error shows the cached position, which showEarphoneLocation
                        // skips if both values are zero.
                        showEarphoneLocation(oldLng, oldLat);
                    }
                });
    }

    private void showEarphoneLocation(float lng, float lat) {
        // The position is skipped only when both values are zero. For example, lng 0 and lat 10
        // is still drawn.
        if (!(lng == 0 && lat == 0)) {
            showLocation(lng, lat, R.mipmap.icon_earphone_location);
            // LatLng takes latitude first, so the order swaps here. The camera is centered at zoom
            // 13 on these unconverted values, while showLocation places the marker at the
            // converted point.
            LatLng latLng = new LatLng(lat, lng);
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
            showEarphoneLocationAddress(lng, lat);
        }
    }

    private void showEarphoneLocationAddress(float lng, float lat) {
        if (!(lng == 0 && lat == 0)) {
            // Reverse geocoding asks for at most one result and blocks the calling thread. An
            // empty list sets the label to an empty string, and an IOException leaves the previous
            // text in place.
            Geocoder geocoder = new Geocoder(this);
            List<Address> addresses;
            String thoroughfare = "";
            try {
                addresses = geocoder.getFromLocation(lat, lng, 1);
                LogUtil.e("addresses   :  " + addresses);
                if (addresses != null && !addresses.isEmpty()) {
                    LogUtil.e("addresses.size()   :  " + addresses.size());
                    Address address = addresses.get(0);
                    LogUtil.e("address   :  " + address);
                    LogUtil.e("getMaxAddressLineIndex   :  " + address.getMaxAddressLineIndex());
                    thoroughfare = address.getThoroughfare();
                }
                deviceLocationBinding.tvLocationContent.setText(thoroughfare);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private void getDeviceDisconnectData() {
        if (TextUtils.isEmpty(macAddress)) return;
    }

    /**
     * 在地图上标记指针位置
     */
    private Marker showLocation(float lng, float lat, int res) {
        // The coordinates pass through GPSConverterUtils.gps84_To_Gcj02, which takes lat before
        // lng, before they become the marker position.
        GPS gps = GPSConverterUtils.gps84_To_Gcj02(lat, lng);
        LatLng latLng = new LatLng(gps.getLat(), gps.getLon());
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);
        // The icon is scaled to 45 by 55 dp, converted to pixels for this screen, so its size
        // matches across densities.
        bitmap = Bitmap.createScaledBitmap(bitmap, DensityUtil.dip2px(getActivityForNotNull(), 45), DensityUtil.dip2px(getActivityForNotNull(), 55), true);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        // The only caller does not keep the returned Marker.
        return mGoogleMap.addMarker(new MarkerOptions().position(latLng).icon(descriptor));
    }

    private Marker myLocationMarker;
    private LocationHelper.OnLocationListener onLocationListener = new LocationHelper.OnLocationListener() {
        @Override
        public void onLocationUpdate(Location location) {
            if (location == null) return;
            // Fixes with both coordinates below 1 are dropped: lat 0.4 with lng 0.2 is ignored,
            // and so is lat -33 with lng -70, since both are negative; lat -33 with lng 151
            // passes.
            if (location.getLatitude() < 1d && location.getLongitude() < 1d) {
                return;
            }
            LogUtil.e("now longitude : " + location.getLongitude() + " , latitude : " + location.getLatitude());
            if (myLocationMarker != null) {
                myLocationMarker.remove();
            }
        }
    };
}
