/*
 * Shows the signed-in user's avatar, email and nickname, and lets the user change the avatar or
 * nickname, open the password screen, log out, or delete the account. The user record is read once
 * in initData into mUserData, which later guards each edit and supplies the id, email and token
 * for requests. An avatar change runs through several callbacks: permission request,
 * camera-or-album sheet, onActivityResult with codes 0 or 1, a crop, then code 2, upload and
 * profile update. takePhotoPath and imageUri carry the file locations between these steps. Avatar
 * and nickname edits both end in updateUserData, which saves the record locally, refreshes the
 * screen and posts a change event.
 */
package com.renrevia.renrevia.page.activity.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.obririx.tools_base.bean.BaseEmpty;
import com.obririx.tools_base.util.DeviceTools;
import com.obririx.tools_base.util.LogUtil;
import com.obririx.tools_base.util.SpUtil;
import com.obririx.tools_base.util.ToastUtil;
import com.obririx.tools_base.util.net.BaseObserver;
import com.obririx.tools_base.util.net.RetrofitUtil;
import com.obririx.tools_base.util.permission.PermissionHelper;
import com.obririx.tools_base.util.permission.PermissionUtil;
import com.obririx.widget.utils.DialogUtil;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.UserData;
import com.renrevia.renrevia.databinding.ActivityUserInfoBinding;
import com.renrevia.renrevia.page.activity.BaseRenreViaActivity;
import com.renrevia.renrevia.util.GlideUtil;
import com.renrevia.renrevia.util.RenreViaConstants;
import com.renrevia.renrevia.util.ImageUtil;
import com.renrevia.renrevia.util.UserController;
import com.renrevia.renrevia.util.net.RetrofitFactory;
import com.renrevia.renrevia.util.EventBusTags;
import com.renrevia.renrevia.util.RenreViaSpKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import org.simple.eventbus.EventBus;

/**
 * 用户信息
 */
public class UserInfoActivity extends BaseRenreViaActivity {

    /**
     * 请求修改头像时请求码一样
     */
    public static final int REQUEST_TO_CHANGE_AVATAR = 10002;

    /**
     * View binding inflated in getContentViewId; every view access in this class goes through it.
     */
    private ActivityUserInfoBinding userInfoBinding;

    /**
     * Created in initData around permissionInterface; onRequestPermissionsResult forwards results
     * to it.
     */
    private PermissionHelper permissionHelper;

    /**
     * Path of the camera photo, set when "camera" is picked and read again when the camera (code
     * 0) and crop (code 2) results come back.
     */
    private String takePhotoPath = "";
    /**
     * Cached user record; null means no user data, and then avatar and nickname edits return early
     * and putUserData shows nothing.
     */
    private UserData mUserData;

    /**
     * Callbacks the permission helper drives: it asks for missing permissions through
     * requestingPermissions, then reports success or failure.
     */
    private PermissionHelper.PermissionInterface permissionInterface = new PermissionHelper.PermissionInterface() {
        @Override
        public void requestingPermissions(String[] permissions) {
            PermissionUtil.requestPermissions(getActivityForNotNull(), permissions, permissionInterface.getPermissionsRequestCode());
        }

        @Override
        public void requestPermissionsSuccess() {
            // All requested permissions are granted, so the camera/album choice can be shown.
            showCameraAlbumsDialog();
        }

        @Override
        public void requestPermissionsFail() {
            ToastUtil.show(getActivityForNotNull(), getString(R.string.camera_file_permission_request_fail));
        }

        @Override
        public int getPermissionsRequestCode() {
            // The code passed to the system request, so the helper can match the result that comes
            // back.
            return REQUEST_TO_CHANGE_AVATAR;
        }
    };

    /**
     * Target URI for the cropped image; created just before each crop and read by modifyUserInfo
     * once the crop returns.
     */
    private Uri imageUri;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener serves every tappable row; the view id picks the action.
            if (view.getId() == R.id.iv_avatar) {
                //头像
                changeAvatar();
            } else if (view.getId() == R.id.ll_username) {
                //昵称
                changeNickName();
            } else if (view.getId() == R.id.ll_change_password) {
                //修改密码
                startActivity(InputPasswordActivity.initIntent(getActivityForNotNull(), InputEmailActivity.TYPE_FORGET_PASSWORD, mUserData.getEmail(), "CN"));
            } else if (view.getId() == R.id.tv_log_off) {
                //注销登录
                logoffCheck();
            } else if (view.getId() == R.id.tv_logout) {
                //退出登录
                logoutCheck();
            }
        }
    };

    @Override
    protected int getContentViewId() {
        // The view is set here directly from the binding, and -1 is returned in place of a layout
        // id.
        userInfoBinding = ActivityUserInfoBinding.inflate(getLayoutInflater());
        setContentView(userInfoBinding.getRoot());
        return -1;
    }

    @Override
    protected void initView() {
        // The superclass runs first, before the title is set and listeners are attached.
        super.initView();

        setTitleContent(getString(R.string.user_info_title));

        userInfoBinding.ivAvatar.setOnClickListener(onClickListener);
        userInfoBinding.llUsername.setOnClickListener(onClickListener);
        userInfoBinding.llChangePassword.setOnClickListener(onClickListener);
        userInfoBinding.tvLogout.setOnClickListener(onClickListener);
        userInfoBinding.tvLogOff.setOnClickListener(onClickListener);

    }

    @Override
    protected void initData() {
        super.initData();

        // Built here rather than at field time because permissionInterface must exist first; it is
        // declared above, so it does.
        permissionHelper = new PermissionHelper(permissionInterface);

        // Snapshot of the stored user; later edits change this object and save it back through
        // UserController.
        mUserData = UserController.getUserData();

        putUserData();
    }

    /**
     * Only RESULT_OK results are handled; a cancelled camera, album or crop does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("onActivityResult   ---->    requestCode  :  " + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                /**拍照返回*/
                case 0: {
                    // Camera return: the photo is only used if the file exists and is non-empty,
                    // so an empty file from an aborted capture is skipped.
                    File temp = new File(takePhotoPath);
                    LogUtil.e("takePhotoPath  :  " + takePhotoPath);
                    if (temp.exists() && temp.length() > 0) {
                        Uri uri = ImageUtil.getImageContentUri(getActivityForNotNull(), temp, false, getString(R.string.img_error));
                        // If no content URI can be made for the photo, the flow stops and no crop
                        // starts.
                        if (uri == null) {
                            return;
                        }
                        LogUtil.e("uri  :  " + uri);
                        // A fresh output URI is made for each crop so modifyUserInfo reads the
                        // result of this crop.
                        imageUri = ImageUtil.createImageUri(this, true);
                        ImageUtil.startPhotoZoom(getActivityForNotNull(), uri, imageUri, true, true, 1, 1, 480, 480);
                    }
                }
                break;
                /**相册返回*/
                case 1:
                    imageUri = ImageUtil.createImageUri(this, true);
                    // Album return: the picked image's URI from the result intent is cropped with
                    // the same arguments as the camera path.
                    ImageUtil.startPhotoZoom(getActivityForNotNull(), data.getData(), imageUri, true, true, 1, 1, 480, 480);
                    break;
                /**截图返回*/
                case 2: {
                    try {
                        // Crop return: shows and uploads the cropped image, then deletes the
                        // camera temp file; any exception is printed and not rethrown, so the
                        // screen stays open.
                        modifyUserInfo();
                        File file = new File(takePhotoPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the helper can call requestPermissionsSuccess or requestPermissionsFail for
        // REQUEST_TO_CHANGE_AVATAR.
        permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 设置个人信息
     */
    private void putUserData() {
        if (mUserData != null) {
            // With no avatar URL the default circle drawable is shown instead of starting a load.
            if (!TextUtils.isEmpty(mUserData.getAvatarUrl())) {
                GlideUtil.loadUrlForCircle(getActivityForNotNull(), userInfoBinding.ivAvatar, mUserData.getAvatarUrl(), R.drawable.icon_circle_blue);
            } else {
                userInfoBinding.ivAvatar.setImageResource(R.drawable.icon_circle_blue);
            }
            userInfoBinding.tvAccount.setText(mUserData.getEmail());
            userInfoBinding.tvUsername.setText(mUserData.getNickName());
        }
    }

    /**
     * 修改头像
     */
    private void changeAvatar() {
        if (mUserData == null) {
            return;
        }
        // On API 33 and above only CAMERA is requested; below it, WRITE_EXTERNAL_STORAGE is
        // requested as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionHelper.requestPermissions(getActivityForNotNull(), new String[]{Manifest.permission.CAMERA});
        } else {
            permissionHelper.requestPermissions(getActivityForNotNull(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
        }
    }

    /**
     * Action sheet with two entries, index 0 for camera and 1 for album, matching the order of
     * params.
     */
    private void showCameraAlbumsDialog() {
        String[] params = {getString(R.string.camera), getString(R.string.album)};
        DialogUtil.showActionSheetDialog(getActivityForNotNull(), getString(R.string.operate_confirm), params, new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    // Builds a unique file name from the current time, e.g. at 1700000000000 ms:
                    // "<photo dir>/avatar 1700000000000.jpg".
                    takePhotoPath = DeviceTools.getPhotoDirectory(getActivityForNotNull(), "avatar") + File.separator + "avatar " + System.currentTimeMillis() + ".jpg";
                    ImageUtil.openSysCamera(getActivityForNotNull(), takePhotoPath);
                } else if (i == 1) {
                    ImageUtil.selectFromLocal(getActivityForNotNull());
                }
            }
        });
    }

    /**
     * The cropped image is shown in the avatar view at once, before the upload finishes; if the
     * upload fails the old avatar is not restored.
     */
    private void modifyUserInfo() {
        //加载图片缓存
        Glide.with(this).load(imageUri)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.icon_circle_blue)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(userInfoBinding.ivAvatar);

        File file;
        // On API 30 and above the cropped file is resolved from imageUri through ImageUtil; below
        // it, the URI path is used directly as a file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            file = ImageUtil.getCropFile(getActivityForNotNull(), imageUri);
        } else {
            file = new File(imageUri.getPath());
        }
        // The upload starts only when a real file was found; otherwise nothing is sent and no
        // dialog opens.
        if (file != null && file.exists()) {
            uploadFile(file);
        }
    }

    /**
     * Uploads the image as a single multipart part named "file"; on success the returned data is
     * used as the new avatar URL.
     */
    private void uploadFile(File file) {
        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        List<MultipartBody.Part> partList = new ArrayList<>();
        MultipartBody.Part imagePart = RenreViaConstants.toRequestBodyOfImage("file", file);
        partList.add(imagePart);
        RetrofitFactory.getUserApi().uploadFile(partList)
                .compose(RetrofitUtil.schedulersTransformer())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    protected void onSuccees(BaseEmpty<String> baseEmpty) throws Exception {
                        // Status 0 means success; the loading dialog stays open here because
                        // updateUserData closes it when the profile update ends.
                        if (baseEmpty.getStatus() == 0) {
                            // A new record copies id, email and nickname from mUserData so that
                            // only the avatar URL changes.
                            UserData userData = new UserData();
                            if (mUserData != null) {
                                userData.setId(mUserData.getId());
                                userData.setEmail(mUserData.getEmail());
                                userData.setNickName(mUserData.getNickName());
                            }
                            userData.setAvatarUrl(baseEmpty.getData());
                            updateUserData(userData);
                        } else {
                            ToastUtil.show(getActivityForNotNull(), getString(R.string.user_info_update_avatar_fail));
                            DialogUtil.dismissLoadingDialog();
                        }
                    }

                    @Override
                    protected void onFailure(Throwable e, int code) throws Exception {
                        // Code -2 shows the network-failure message; any other failure shows the
                        // avatar-update failure message.
                        ToastUtil.show(getActivityForNotNull(), getString(code == -2 ? R.string.network_fail : R.string.user_info_update_avatar_fail));
                        DialogUtil.dismissLoadingDialog();
                    }
                });
    }

    /**
     * 修改昵称
     */
    private void changeNickName() {
        // Without a user record there is no current nickname to show, so no dialog opens.
        if (mUserData == null) {
            return;
        }
        DialogUtil.showWeuiEditTextDialog(getActivityForNotNull()
                , getString(R.string.user_info_change_username_title)
                , mUserData.getNickName()
                , getString(R.string.cancel)
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil.dismissDialog();
                    }
                }
                , getString(R.string.sure)
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil.dismissDialog();

                        // The click handler casts its view to EditText, so it relies on the dialog
                        // passing its input field as the clicked view.
                        EditText mEditText = (EditText) view;
                        String newUserName = mEditText.getText().toString();

                        // Id, email and avatar are copied from the current record so that only the
                        // nickname changes; the text is sent as typed.
                        UserData userData = new UserData();
                        if (mUserData != null) {
                            userData.setId(mUserData.getId());
                            userData.setEmail(mUserData.getEmail());
                            userData.setAvatarUrl(mUserData.getAvatarUrl());
                        }
                        userData.setNickName(newUserName);

                        // This loading dialog is closed by updateUserData in both its success and
                        // failure callbacks.
                        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
                        updateUserData(userData);
                    }
                }
        );
    }

    /**
     * 更新个人信息
     */
    private void updateUserData(UserData userData) {
        // Auth headers come from the cached record; the request carries the whole edited UserData.
        Map<String, String> headers = new HashMap<>();
        headers.put("obririxId", mUserData.getId());
        headers.put("corelinktoken", mUserData.getObririxToken());

        RetrofitFactory.getUserApi().updateUserData(headers, userData)
                .compose(RetrofitUtil.schedulersTransformer())
                .subscribe(new BaseObserver<UserData>() {
                    @Override
                    protected void onSuccees(BaseEmpty<UserData> baseEmpty) throws Exception {
                        // On status 0 both avatar URL and nickname are copied into mUserData and
                        // saved, which serves avatar and nickname edits alike.
                        if (baseEmpty.getStatus() == 0) {
                            if (mUserData != null) {
                                mUserData.setAvatarUrl(userData.getAvatarUrl());
                                mUserData.setNickName(userData.getNickName());
                                UserController.save(mUserData);
                            }

                            ToastUtil.show(getActivityForNotNull(), getString(R.string.user_info_change_user_data_success));

                            // Redraws avatar and nickname from the updated mUserData.
                            putUserData();

                            // Broadcasts an empty string under ON_USER_DATA_CHANGE_SUCCESS so
                            // subscribers elsewhere can refresh their user data.
                            EventBus.getDefault().post("", EventBusTags.ON_USER_DATA_CHANGE_SUCCESS);
                        } else {
                            ToastUtil.show(getActivityForNotNull(), getString(R.string.user_info_change_user_data_fail));
                        }

                        // Runs for both status outcomes, so the dialog opened by the upload or
                        // nickname path always closes.
                        DialogUtil.dismissLoadingDialog();
                    }


                    @Override
                    protected void onFailure(Throwable e, int code) throws Exception {
                        // Code 438 gets its own login-expired message; -2 gets the network
                        // message, and the rest get the generic failure message.
                        if (code == 438) {
                            ToastUtil.show(getActivityForNotNull(), getString(R.string.user_info_change_user_data_login_expired));
                        } else {
                            ToastUtil.show(getActivityForNotNull(), getString(code == -2 ? R.string.network_fail : R.string.user_info_change_user_data_fail));
                        }

                        DialogUtil.dismissLoadingDialog();
                    }
                });
    }

    /**
     * Clears the login through UserController, announces LOGOUT on the event bus, opens the login
     * screen and closes this one.
     */
    private void logout() {
        UserController.logout();

        EventBus.getDefault().post("", EventBusTags.LOGOUT);

        startActivity(LoginActivity.class);

        finish();
    }

    /**
     * Asks for confirmation first; only the confirm button calls logout, and cancel just closes
     * the dialog.
     */
    private void logoutCheck() {
        DialogUtil.showWeuiDoubleBtnDialog(getActivityForNotNull()
                , getString(R.string.hint)
                , getString(R.string.user_info_log_out_check_hint)
                , getString(R.string.cancel)
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil.dismissDialog();
                    }
                }
                , getString(R.string.sure)
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil.dismissDialog();

                        logout();
                    }
                }
        );
    }

    /**
     * Deletes the account on the server by user id; on success the local login is cleared through
     * logout.
     */
    private void logoff() {
        if (mUserData == null) {
            return;
        }

        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        RetrofitFactory.getUserApi().deleteUser(mUserData.getId())
                .compose(RetrofitUtil.schedulersTransformer())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    protected void onSuccees(BaseEmpty<String> baseEmpty) throws Exception {
                        DialogUtil.dismissLoadingDialog();

                        if (baseEmpty != null && baseEmpty.getStatus() == 0) {
                            ToastUtil.show(getActivityForNotNull(), getString(R.string.user_info_log_off_success));

                            // The remembered login email is set to an empty string so the deleted
                            // account is not offered again.
                            SpUtil.putString(RenreViaSpKeys.LAST_LOGIN_EMAIL, "");

                            // Ends the session the same way as a normal logout, after the success
                            // message is shown.
                            logout();
                        } else {
                            ToastUtil.show(getActivityForNotNull(), getString(R.string.user_info_log_off_fail));
                        }
                    }

                    @Override
                    protected void onFailure(Throwable e, int code) throws Exception {
                        DialogUtil.dismissLoadingDialog();

                        ToastUtil.show(getActivityForNotNull(), getString(code == -2 ? R.string.network_fail : R.string.user_info_log_off_fail));
                    }
                });
    }

    /**
     * Confirmation before account deletion; only the confirm button calls logoff.
     */
    private void logoffCheck() {
        DialogUtil.showWeuiDoubleBtnDialog(getActivityForNotNull()
                , getString(R.string.hint)
                , getString(R.string.user_info_log_off_check_hint)
                , getString(R.string.cancel)
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil.dismissDialog();
                    }
                }
                , getString(R.string.sure)
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil.dismissDialog();

                        logoff();

                    }
                }
        );
    }
}
