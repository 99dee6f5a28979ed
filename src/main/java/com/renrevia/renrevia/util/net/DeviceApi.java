package com.renrevia.renrevia.util.net;

import com.obririx.tools_base.bean.BaseEmpty;
import com.obririx.tools_base.bean.RecordData;
import com.renrevia.renrevia.bean.net.AddDevice;
import com.renrevia.renrevia.bean.net.OTAData;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Device location and firmware calls: reads are GETs with query parameters, the location update
 * is a form post, and the firmware file is fetched from the full URL the firmware info gives.
 */
public interface DeviceApi {

    @FormUrlEncoded
    @POST("device/location")
    Observable<BaseEmpty<String>> updateDeviceLatLng(@Field("mac") String mac, @Field("lat") String lat, @Field("lng") String lng);

    @GET("device/location")
    Observable<BaseEmpty<AddDevice.DeviceData>> getDeviceLatLng(@Query("mac") String mac);

    @GET("device/ota")
    Observable<BaseEmpty<RecordData<OTAData>>> getOTA(@Query("devicetypeKeyid") String devicetypeKeyid);

    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);
}
