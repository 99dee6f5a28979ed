/*
 * Retrofit builds the implementation of this interface and resolves each path against the base URL
 * of the Retrofit instance that creates it. Every method returns an RxJava Observable of a
 * BaseEmpty wrapper. List reads also wrap their items in RecordData, so callers unwrap two levels.
 * With Retrofit's RxJava 2 adapter, no request is made until the Observable is subscribed, and
 * each subscription makes its own request.
 */
package com.renrevia.renrevia.util.net;

import com.obririx.tools_base.bean.BaseEmpty;
import com.obririx.tools_base.bean.RecordData;
import com.renrevia.renrevia.bean.EqData;
import com.renrevia.renrevia.bean.MessageData;
import com.renrevia.renrevia.bean.UserData;
import com.renrevia.renrevia.bean.net.AddDevice;
import com.renrevia.renrevia.bean.net.DevMsg;
import com.renrevia.renrevia.bean.net.DeviceType;
import com.renrevia.renrevia.bean.net.UserDevice;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Account, device list, EQ and message calls. Reads are GETs with query parameters, actions
 * given as plain values are form posts, and actions given as a bean post it as a JSON body.
 * The two calls that change server records of a user carry the obririxId/corelinktoken headers.
 */
public interface UserApi {

    /**
     * Retrofit URL-encodes the email into the query string.
     */
    @GET("user/checkEmail")
    Observable<BaseEmpty<String>> checkEmail(@Query("email") String email);

    @FormUrlEncoded
    @POST("user/login")
    Observable<BaseEmpty<UserData>> loginByEmailPassword(@Field("email") String email, @Field("password") String password);

    /**
     * The locale field is sent as given; this call and the password-code call below differ only in
     * their path.
     */
    @FormUrlEncoded
    @POST("user/sendRegisterCode")
    Observable<BaseEmpty<String>> sendEmailCodeForRegister(@Field("email") String email, @Field("locale") String locale);

    @FormUrlEncoded
    @POST("user/sendPasswordCode")
    Observable<BaseEmpty<String>> sendEmailCodeForUpdatePassword(@Field("email") String email, @Field("locale") String locale);

    @FormUrlEncoded
    @POST("user/register")
    Observable<BaseEmpty<UserData>> register(@Field("email") String email, @Field("password") String password,
                                             @Field("nickName") String nickName, @Field("countryCode") String countryCode,
                                             @Field("locale") String locale, @Field("verifyCode") String verifyCode);

    @FormUrlEncoded
    @POST("user/resetPassword")
    Observable<BaseEmpty<String>> resetPassword(@Field("email") String email, @Field("password") String password,
                                                @Field("verifyCode") String verifyCode);

    /**
     * Each map entry becomes a request header, and the converter registered on the Retrofit
     * instance serializes the bean; an empty map adds no headers.
     */
    @POST("user/update")
    Observable<BaseEmpty<UserData>> updateUserData(@HeaderMap Map<String, String> headers, @Body UserData userData);

    @FormUrlEncoded
    @POST("user/delete")
    Observable<BaseEmpty<String>> deleteUser(@Field("id") String id);

    /**
     * Every Part in the list becomes one part of a multipart/form-data body, so the caller builds
     * each part, part names included.
     */
    @Multipart
    @POST("file/upload")
    Observable<BaseEmpty<String>> uploadFile(@Part List<MultipartBody.Part> parts);

    @GET("device/typeList")
    Observable<BaseEmpty<RecordData<DeviceType>>> getDeviceTypeList();

    @GET("device/list")
    Observable<BaseEmpty<RecordData<UserDevice>>> getDeviceList(@Query("userKeyid") String userKeyid);

    @POST("device/add")
    Observable<BaseEmpty<String>> addDevice(@Body AddDevice addDevice);

    @FormUrlEncoded
    @POST("device/delete")
    Observable<BaseEmpty<UserDevice>> deleteDevice(@Field("id") String id);

    /**
     * It takes the same header map as updateUserData, and it sends the whole Device bean, not only
     * its name.
     */
    @POST("device/update")
    Observable<BaseEmpty<UserDevice.Device>> updateDeviceName(@HeaderMap Map<String, String> headers, @Body UserDevice.Device device);

    @GET("eq/list")
    Observable<BaseEmpty<RecordData<EqData>>> getEqList(@Query("userKeyid") String userKeyid, @Query("devicetypeKeyid") String devicetypeKeyid);

    @POST("eq/add")
    Observable<BaseEmpty<EqData>> addEqData(@Body EqData eqData);

    @POST("eq/update")
    Observable<BaseEmpty<EqData>> updateEqData(@Body EqData eqData);

    /**
     * limit and start go into the query string as decimal text.
     */
    @GET("message/list")
    Observable<BaseEmpty<RecordData<MessageData>>> getMessageListCheckRead(@Query("limit") int limit, @Query("start") int start,
                                                                           @Query("deviceKeyid") String deviceKeyid);

    @POST("message/read")
    Observable<BaseEmpty<Object>> setMsgRead(@Body DevMsg devMsg);

    @FormUrlEncoded
    @POST("message/readAll")
    Observable<BaseEmpty<String>> getMsgAllRead(@Field("deviceKeyid") String deviceKeyid);
}
