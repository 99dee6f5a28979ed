/*
 * Runs a firmware over-the-air upgrade for an earphone: it fetches the newest OTA record from the
 * server, compares its version with the device's, downloads the firmware file into an app
 * directory and hands that file to the device controller. Progress is tracked as an integer state
 * that only changeState assigns; changeState also broadcasts the state over EventBus and updates
 * the view. Download callbacks and device progress reports are posted to the main looper before
 * they touch state or the view. Callers must let getOTA fill otaData before startUpgrade, and the
 * download must finish so that otaFile is set before startDeviceUpdate. The isDownloading flag is
 * shared between stopDownloadFile and the download callbacks so that a cancelled download is not
 * reported as a failure.
 */
package com.renrevia.renrevia.util.pvm.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obririx.tools_base.bean.BaseEmpty;
import com.obririx.tools_base.bean.RecordData;
import com.obririx.tools_base.util.DeviceTools;
import com.obririx.tools_base.util.LogUtil;
import com.obririx.tools_base.util.ToastUtil;
import com.obririx.tools_base.util.net.BaseObserver;
import com.obririx.tools_base.util.net.FileDownLoadObserver;
import com.obririx.widget.utils.DialogUtil;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.EarphoneData;
import com.renrevia.renrevia.bean.net.OTAData;
import com.renrevia.renrevia.util.RenreViaConstants;
import com.renrevia.renrevia.util.deviceControl.DeviceControlUtil;
import com.renrevia.renrevia.util.net.RetrofitFactory;
import com.renrevia.renrevia.util.pvm.view.IUpgradeView;
import com.renrevia.renrevia.util.EventBusTags;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.simple.eventbus.EventBus;

public class UpgradeModel {

    /**
     * State values are posted unchanged over EventBus and to the view; updateProgress advances 0
     * to 1 and 2 to 3.
     */
    public static final int STATE_BEFORE_DOWNLOAD = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_BEFORE_UPDATE = 2;
    public static final int STATE_UPDATING = 3;
    public static final int STATE_UPDATE_SUCCESS = 4;
    public static final int STATE_UPDATE_FAIL = 5;
    public static final int STATE_CHANGE_TO_OTA_UUID = 6;


    /**
     * Set by download and cleared when the name would land outside the OTA directory;
     * startDeviceUpdate and deleteOTAFile read it.
     */
    private File otaFile;
    private String currentVersion;
    /**
     * Cleared by stopDownloadFile so that pending progress and failure callbacks know the user
     * cancelled.
     */
    private boolean isDownloading = false;
    private String upgradeErrorCode = "";
    /**
     * Holds the latest download observer so that stopDownloadFile can stop it.
     */
    private FileDownLoadObserver<File> fileDownLoadObserver;
    private int state = STATE_BEFORE_DOWNLOAD;
    private EarphoneData earphoneData;
    private OTAData otaData;
    protected Activity context;
    private IUpgradeView upgradeView;


    public UpgradeModel(Activity context, EarphoneData earphoneData,IUpgradeView upgradeView) {
        this.context = context;
        this.earphoneData = earphoneData;
        this.upgradeView = upgradeView;

    }

    /**
     * Shows a toast when there is no OTA record, as well as returning true.
     */
    public boolean isOTADataEmpty(){
        if (otaData == null){
            ToastUtil.show(context,context.getString(R.string.firmware_version_newest_ota_data_empty));
            return true;
        }else {
            return false;
        }

    }

    public String getNewestVersion(){
        if (otaData == null){
            return "";
        }
        return otaData.getSoftwareVersion();
    }

    /**
     * Removes every 'v' and 'V' from both strings and then compares them as plain text, so any
     * difference counts, even an older server version. For example, "V1.2.0" and "v1.2.0" both
     * become "1.2.0", so the result is false. An empty newest version always gives false, and a
     * null current version with a non-empty newest gives true.
     */
    public static boolean judgeSoftwareVersion(String newestVersion, String currentVersion){
        if (!TextUtils.isEmpty(newestVersion)){
            newestVersion = newestVersion.replaceAll("v","");
            newestVersion = newestVersion.replaceAll("V","");
        }
        if (!TextUtils.isEmpty(currentVersion)){
            currentVersion = currentVersion.replaceAll("v","");
            currentVersion = currentVersion.replaceAll("V","");
        }

        if (!TextUtils.isEmpty(newestVersion) && !newestVersion.equals(currentVersion)){

            return true;
        }
        return false;
    }

    public File getOTADirectory() {
        // The separator is doubled here; java.io.File collapses repeated separators, so the path
        // is app directory/download/ota.
        File file = new File(DeviceTools.getAppDirectory(context) + File.separator + "/download/ota");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public void afterFirmwareVersion(String version, String deviceType){
        // Keeps the previous currentVersion when the device reports an empty one, but the OTA
        // record is fetched either way.
        if (!TextUtils.isEmpty(version)) {
            currentVersion = version;
            LogUtil.e("currentVersion  :  " + currentVersion);
        }
        getOTA(deviceType);
    }

    /**
     * The order is: record the state, broadcast it, update the view, then on success or fail ask
     * for the profile connection to be started again.
     */
    public void changeState(int state){
        this.state = state;
        EventBus.getDefault().post(state,EventBusTags.ON_UPLOAD_STATE_CHANGE);
        upgradeView.changeStateView(state);
        if (this.state == STATE_UPDATE_SUCCESS || this.state == STATE_UPDATE_FAIL){
            EventBus.getDefault().post("",EventBusTags.START_CONNECT_PROFILE);
        }
    }

    public void deleteOTAFile(){
        if (otaFile != null && otaFile.exists()){
            otaFile.delete();
        }
    }
    public void getOTA(String deviceType){
        // The loading dialog is dismissed in both the success and the failure callback.
        DialogUtil.showLoadingDialog(context,"");//网络请求
        RetrofitFactory.getDeviceApi()
                .getOTA(deviceType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<RecordData<OTAData>>() {
                    @Override
                    protected void onSuccees(BaseEmpty<RecordData<OTAData>> baseData) throws Exception {
                        DialogUtil.dismissLoadingDialog();
                        // Only the first record is used; any missing level of the response is
                        // treated as no update available.
                        if (baseData != null && baseData.getData() != null &&
                                baseData.getData().getRecords() != null &&
                                !baseData.getData().getRecords().isEmpty()){
                            otaData = baseData.getData().getRecords().get(0);
                            String otaDescribe = parseDescribe(otaData);
                            upgradeView.afterGetOTA(otaData,currentVersion,otaDescribe);
                            // The version check runs after the view has received the record,
                            // against the currentVersion known at this moment.
                            boolean different = judgeSoftwareVersion(getNewestVersion(), currentVersion);
                            upgradeView.judgeVersionDifferent(different);
                        }else {
                            // Clearing otaData makes startUpgrade return early and
                            // getNewestVersion return an empty string.
                            otaData = null;
                            ToastUtil.show(context,context.getString(R.string.firmware_version_newest_ota_data_empty));
                            upgradeView.afterGetOTA(otaData,currentVersion,"");
                            upgradeView.judgeVersionDifferent(false);
                        }

                    }

                    @Override
                    protected void onFailure(Throwable e, int errorCode) throws Exception {
                        DialogUtil.dismissLoadingDialog();
                        // A network failure also clears otaData, so an earlier record cannot be
                        // installed after a failed refresh.
                        otaData = null;
                        showNetworkErrorDialog();
                        upgradeView.afterGetOTA(otaData,currentVersion,"");
                        upgradeView.judgeVersionDifferent(false);
                    }
                });
    }

    /**
     * The description is chosen in this order: the translation matching the app locale, then the
     * "en" translation, then the base otaDescribe. For example, with locale "de" and translations
     * for "en" and "fr", the "en" value is returned. The loop does not break, so with duplicate
     * language codes the last match wins.
     */
    private String parseDescribe(OTAData ota){
        if (ota == null){
            return "";
        }else {
            if (ota.getOtaDescribeTran() == null || ota.getOtaDescribeTran().isEmpty()){
                return ota.getOtaDescribe();
            }
            String englishDes = ota.getOtaDescribe();
            String localDes = "";
            // equals is called on this value, so judgeLocaleForNet must not return null.
            String locale = RenreViaConstants.judgeLocaleForNet();
            for(int i = 0; i < ota.getOtaDescribeTran().size(); i++){
                if ("en".equals(ota.getOtaDescribeTran().get(i).getLanguageCode())){
                    englishDes = ota.getOtaDescribeTran().get(i).getLanguageValue();
                }
                if (locale.equals(ota.getOtaDescribeTran().get(i).getLanguageCode())){
                    localDes = ota.getOtaDescribeTran().get(i).getLanguageValue();
                }
            }
            if (TextUtils.isEmpty(localDes)){
                return englishDes;
            }else {
                return localDes;
            }
        }
    }

    private void showNetworkErrorDialog() {
        DialogUtil.showWeuiSingleBtnDialog(context, context.getString(R.string.network_fail),
                context.getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog();
                    }
                });

    }


    public void startUpgrade() {
        // Returns without any message when no OTA record has been loaded.
        if (otaData == null){//data为空
            return;
        }
        DialogUtil.showWeuiDoubleBtnDialog(context, context.getString(R.string.hint),
                context.getString(R.string.firmware_version_before_ota_hint),
                context.getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog();
                    }
                }, context.getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog();
                        // Reads otaData when the button is pressed, not when the dialog is built.
                        downloadOTAFile(otaData.getOtaName(),otaData.getOssUrl());
                    }
                });




    }

    public void downloadOTAFile(String name, String ossUrl){
        // The state is set before download so the view switches to downloading even if the name
        // check then fails.
        changeState(STATE_DOWNLOADING);
        download(name,ossUrl);
    }

    private void download(String name,String ossUrl){
        upgradeView.changeProgress(STATE_DOWNLOADING,0,true, context.getString(R.string.firmware_version_downloading));
        isDownloading = true;
        File otaDirectory = getOTADirectory();
        // The file name comes from the server record, so it is resolved and checked against the
        // OTA directory before anything is written.
        otaFile = new File(otaDirectory,name);
        if (!isInsideDirectory(otaDirectory, otaFile)){
            isDownloading = false;
            otaFile = null;
            onFileDownloadFail(new IOException("Invalid file name: " + name));
            return;
        }
        // Removes a leftover file from an earlier attempt so that saveFile writes a fresh copy.
        if (otaFile.exists()){
            otaFile.delete();
        }
        fileDownLoadObserver = new FileDownLoadObserver<File>() {
            @Override
            public void onDownLoadSuccess(File file) {
                // Called on the main thread after observeOn, but posted to the main looper all the
                // same, so the state changes after the current callback returns.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        changeState(STATE_BEFORE_UPDATE);
                    }
                });
            }

            @Override
            public void onDownLoadFail(Throwable e) {
                // The partial file is always deleted, but a failure is reported only while
                // isDownloading is set, so a user cancel shows no error toast.
                deleteOTAFile();
                if (isDownloading) {
                    onFileDownloadFail(e);
                }
            }

            @Override
            public void onProgress(int progress, long total) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A progress report that arrives after cancellation stops the observer
                        // again instead of moving the bar.
                        if (!isDownloading){
                            stopDownloadFile(false);
                        }else {
                            upgradeView.changeProgress(STATE_DOWNLOADING,progress,true,context.getString(R.string.firmware_version_downloading));
                        }
                    }
                });
            }
        };
        // The request runs on the io scheduler and the body is written to disk on the computation
        // scheduler. The observer then receives the result on the main thread.
        RetrofitFactory.getDeviceApi()
                .downloadFile(ossUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<ResponseBody, File>() {
                    @Override
                    public File apply(ResponseBody responseBody) throws Exception {
                        return fileDownLoadObserver.saveFile(responseBody, otaFile);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileDownLoadObserver);
    }


    private static boolean isInsideDirectory(File directory, File file) {
        try {
            // The trailing separator stops a sibling such as ".../ota2/x" from passing as inside
            // ".../ota". Canonical paths also resolve "..", so a name like "../x.bin" is rejected.
            // An IOException counts as outside.
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The toast appends the exception message; the state goes back to before-download so that the
     * user can retry.
     */
    private void onFileDownloadFail(final Throwable e) {
        ToastUtil.show(context, context.getString(R.string.firmware_version_download_fail) + "\n" + e.getMessage());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                changeState(STATE_BEFORE_DOWNLOAD);
            }
        });
    }

    /**
     * 停止文件的下载
     */
    public void stopDownloadFile(boolean isShowToast) {
        // The flag is cleared before the observer is stopped, so the failure callback that
        // stopping may trigger does not report an error.
        isDownloading = false;
        if (fileDownLoadObserver != null){
            fileDownLoadObserver.stopDownload();
        }
        if (isShowToast) {
            ToastUtil.show(context, context.getString(R.string.firmware_version_stop_download));
        }
        changeState(STATE_BEFORE_DOWNLOAD);


    }

    /**
     * May be called from any thread because the work is posted to the main looper. The first
     * report in each phase moves before-download to downloading and before-update to updating. The
     * view then receives the updated state.
     */
    public void updateProgress(String des, boolean isNumeric, int progress){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_BEFORE_DOWNLOAD){
                    changeState(STATE_DOWNLOADING);
                }else if (state == STATE_BEFORE_UPDATE){
                    changeState(STATE_UPDATING);
                }
                upgradeView.changeProgress(state,progress,isNumeric,des);

            }
        });

    }

    public void onUpdateSuccess(){
        LogUtil.e("onUpdateSuccess");
        // Requires otaData to be non-null; the installed version becomes the current version so
        // that a later comparison shows no difference.
        currentVersion = otaData.getSoftwareVersion();
        changeState(STATE_UPDATE_SUCCESS);
        ToastUtil.show(context,context.getString(R.string.firmware_version_upgrade_finish_complete));
    }

    public void onUpdateFail(String error){
        if (!TextUtils.isEmpty(error)) {
            ToastUtil.show(context, error, Toast.LENGTH_LONG);
        }
        // This sets the state to before-download synchronously; the posted change to the fail
        // state follows unless the activity is finishing.
        stopDownloadFile(false);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (context.isFinishing()){
                    return;
                }
                changeState(STATE_UPDATE_FAIL);

            }
        });




    }

    public void startDeviceUpdate(){
        // Expects otaFile from a finished download, that is, after the state has reached
        // before-update.
        DeviceControlUtil.getInstance().startUpgrade(otaFile);

    }

    public void abortUpgrade(){
        DeviceControlUtil.getInstance().abortUpgrade();
    }

    public void upgradeFailClick(){
        // With no earphone data or a BES2500 scheme the screen is closed; any other scheme resets
        // to before-download so that the user can retry.
        if (earphoneData == null || EarphoneData.SCHEME_BES2500.equals(earphoneData.getSchemeName())){
            //退出
            upgradeView.activityFinish();
        }else {
            changeState(STATE_BEFORE_DOWNLOAD);
        }
    }

    public String getCurrentVersion() {
        return currentVersion;
    }


    public String getUpgradeErrorCode() {
        return upgradeErrorCode;
    }


    /**
     * One of the STATE_ values, as last set by changeState.
     */
    public int getState() {
        return state;
    }
}
