/*
 * Runs the settings screen for the signed-in user. It shows the cached avatar and nickname from
 * UserManager, lets the user edit both, toggles a sound-effect flag kept in UserSession, logs out,
 * and opens a feedback email. A new avatar goes through AvatarPicker: a camera or gallery result
 * leads to a crop request. The crop result stores a local copy in avatarPath and reveals the save
 * button. Saving uploads that file and updates the nickname as one Rx stream on an IO thread, then
 * merges the results into the cached user. Every Rx subscription joins the inherited subscriptions
 * collection.
 */
package com.liulishuo.babel.spanish.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;

import com.liulishuo.babel.spanish.R;
import com.liulishuo.babel.spanish.widget.HeadView;
import com.liulishuo.block.cms.model.User;
import com.liulishuo.block.llsframe.activity.SubscriptionBaseFragmentActivity;
import com.liulishuo.block.llsframe.api.APIManager;
import com.liulishuo.block.login.api.APIService;

import java.io.ByteArrayOutputStream;
import java.io.File;

import app.lesson.AssetCopier;
import app.lesson.AvatarPicker;
import app.lesson.CourseManager;
import app.lesson.ConfigManager;
import app.lesson.DeviceInfo;
import app.lesson.EventParam;
import app.lesson.ImageLoader;
import app.lesson.ImageUtils;
import app.lesson.LoadingDialog;
import app.lesson.LogoutManager;
import app.lesson.QiniuUploader;
import app.lesson.ServerConfig;
import app.lesson.UserManager;
import app.lesson.UserSession;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class PreferencesActivity extends SubscriptionBaseFragmentActivity {

    private CheckedTextView soundEffectSwitch;
    private EditText nicknameEdit;
    private Button saveButton;
    private ImageView avatarImage;

    /**
     * Passed as both width and height to cropPhoto, so every crop request asks for a square 480 by
     * 480 image.
     */
    private final int avatarSize = 480;
    /**
     * An empty value means no new avatar is pending; it is set after a crop, read when uploading,
     * and cleared after a successful save.
     */
    private String avatarPath = "";
    /**
     * Created lazily on the first avatar tap and reused, because onActivityResult needs the same
     * instance to find the photo it captured or cropped.
     */
    private AvatarPicker avatarPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences);
        trackPage("setting", "setting_main");
        HeadView headView = (HeadView) findViewById(com.liulishuo.babel.spanish.R.id.head_view);
        headView.setOnListener(new HeadView.OperateListener() {
            @Override
            public void onOperate(View v) {
                activity.finish();
            }
        });

        avatarImage = (ImageView) findViewById(R.id.avatar_image);
        // Falls back to the bundled default drawable when the cached user has no usable avatar.
        ImageLoader.getInstance().displayImage(avatarImage, UserManager.getInstance().getUser().getAvatar(), R.drawable.avatar_default2);

        View avatarLayout = findViewById(R.id.avatar_layout);
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("click_head_portrait");
                if (avatarPicker == null) {
                    avatarPicker = new AvatarPicker(activity);
                }
                avatarPicker.showDialog(activity.getString(R.string.blocklogin_photo_avatar_title));
            }
        });

        nicknameEdit = (EditText)findViewById(R.id.nickname_edit);
        // The text is filled in before the watcher is attached, so loading the current nickname
        // does not reveal the save button.
        nicknameEdit.setText(UserManager.getInstance().getUser().getNick());
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit shows the save button, even one that restores the original text; the
                // nickname is validated only when saving.
                saveButton.setVisibility(View.VISIBLE);
            }
        });

        soundEffectSwitch = (CheckedTextView) findViewById(R.id.soundeffect_checktext);
        View soundeffectLayout = findViewById(R.id.soundeffect_layout);
        soundeffectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the inverse of the current check mark; the label, the stored
                // session flag and the tracked event all follow it.
                boolean enabled = !soundEffectSwitch.isChecked();
                if (enabled) {
                    soundEffectSwitch.setChecked(true);
                    soundEffectSwitch.setText(R.string.switch_on);
                }
                else {
                    soundEffectSwitch.setChecked(false);
                    soundEffectSwitch.setText(R.string.switch_off);
                }

                UserSession.getInstance().setSoundEffectEnabled(enabled);
                if (enabled) {
                    trackEvent("click_audio_switch", new EventParam("status", "on"));
                }
                else {
                    trackEvent("click_audio_switch", new EventParam("status", "off"));
                }
            }
        });

        // Initial switch state comes from the stored session flag, so the screen matches the last
        // toggle.
        if (UserSession.getInstance().isSoundEffectEnabled()) {
            soundEffectSwitch.setChecked(true);
            soundEffectSwitch.setText(R.string.switch_on);
        }
        else {
            soundEffectSwitch.setChecked(false);
            soundEffectSwitch.setText(R.string.switch_off);
        }

        saveButton = (Button)findViewById(R.id.save_btn);
        // Hidden until the nickname is edited or a cropped avatar is ready.
        saveButton.setVisibility(View.INVISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nickname = nicknameEdit.getText().toString().trim();

                // The check uses the trimmed text, so "  Ana " becomes "Ana", whose length of 3
                // shows the error toast and sends no request.
                if (nickname.length() < 4) {
                    activity.showToast(com.liulishuo.babel.spanish.R.string.blocklogin_submit_error_nick);
                    return;
                }

                final LoadingDialog dlg = LoadingDialog.create(activity);
                // Not cancelable, so the dialog stays up until the save succeeds or fails.
                dlg.setCancelable(false);
                dlg.show();

                final User user = UserManager.getInstance().getUser();
                // combineLatest emits only after both sources have emitted. Either side emits null
                // when it has nothing to change, and the combiner copies only non-null fields into
                // the cached user before persisting it.
                Subscription subscription = Observable.combineLatest(uploadAvatar(user.getId(), avatarPath), updateNickname(user.getId(), nickname), new Func2<User, User, User>() {
                    @Override
                    public User call(User userFromAvatar, User userFromNick) {
                        if (userFromAvatar != null) {
                            user.setAvatar(userFromAvatar.getAvatar());
                        }

                        if (userFromNick != null) {
                            user.setNick(userFromNick.getNick());
                        }
                        UserManager.getInstance().saveUser(user);
                        return user;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object> (){
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure avatarPath and the save button are left as they were, so the
                        // user can press save again.
                        showToast("保存失败");
                        dlg.dismiss();
                    }

                    @Override
                    public void onNext(Object o) {
                        showToast("保存成功");
                        // Clearing the pending path keeps the next save from uploading the same
                        // picture again.
                        avatarPath = "";
                        saveButton.setVisibility(View.INVISIBLE);
                        dlg.dismiss();
                    }
                });
                subscriptions.add(subscription);
            }
        });

        final View logoutButton = findViewById(R.id.logout_btn);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        final View messageButton = findViewById(com.liulishuo.babel.spanish.R.id.message_btn);
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedbackEmail();
            }
        });
    }

    /**
     * The course cache is cleared and the screen finished whether logout succeeds or fails; only
     * the dialog reflects the wait.
     */
    private void logout() {
        final LoadingDialog dlg = LoadingDialog.create(activity);
        dlg.show();
        Subscription subscription = LogoutManager.logout().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable throwable) {
                CourseManager.getInstance().clear();
                dlg.dismiss();
                activity.finish();
            }

            @Override
            public void onNext(Object o) {
                CourseManager.getInstance().clear();
                dlg.dismiss();
                activity.finish();
            }
        });
        subscriptions.add(subscription);
    }

    /**
     * An empty nickname yields a single null item instead of a request, so the combined save
     * stream still gets a value from this side.
     */
    private Observable<User> updateNickname(final String userId, final String nickname) {
        if (nickname.length() <= 0) {
            return Observable.just(null);
        }

        return APIManager.Instance.getService(APIService.class).updateUserNameObservable(userId, nickname);
    }

    /**
     * Builds a two-step stream: upload the local file, then call the avatar API with the resulting
     * URL. An empty path short-circuits to a single null item.
     */
    private Observable<User> uploadAvatar(final String userId, final String path) {
        if (path.length() <= 0) {
            return Observable.just(null);
        }

        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Reads the avatarPath field when subscribed; if it is empty, an empty string is
                // emitted and still passed to the avatar update.
                if (avatarPath.length() > 0) {
                    // The file name joins the device id and current milliseconds, so device id d
                    // at time 1000 gives "d_1000.jpg".
                    String fileName = String.format("%s_%d.jpg", DeviceInfo.getInstance().getDeviceId(), System.currentTimeMillis());
                    boolean result = QiniuUploader.uploadFile(activity, avatarPath, fileName, ConfigManager.getInstance().getString("bucketname_attach"), false);
                    if (result) {
                        subscriber.onNext(String.format("http://%s/%s", ServerConfig.getInstance().getHost(), fileName));
                    }
                    else {
                        // An upload failure raises an error with an empty message, which reaches
                        // the save subscriber's onError and shows the failure toast.
                        subscriber.onError(new Throwable(""));
                    }
                }
                else {
                    subscriber.onNext("");
                }
            }
        }).flatMap(new Func1<String, Observable<User>>() {
            @Override
            public Observable<User> call(String s) {
                return updateAvatar(s);
            }

            private Observable<User> updateAvatar(String avatar) {
                return APIManager.Instance.getService(APIService.class).updateUserAvatarObservable(userId, avatar);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker, camera and crop results are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // photo taken with the camera
            case AvatarPicker.REQUEST_CAMERA:
                try {
                    if (null == avatarPicker) {
                        activity.showToast(R.string.blocklogin_takephoto_failed);
                        return;
                    }
                    // The camera result has no data to read; the picker crops the photo it
                    // recorded when it launched the camera.
                    avatarPicker.cropPhoto(avatarSize, avatarSize);
                }
                catch (Exception ex) {
                    activity.showToast(R.string.blocklogin_takephoto_failed);
                }
                break;

            // photo picked from the gallery
            case AvatarPicker.REQUEST_GALLERY:
                try {
                    // The gallery result's Uri is cropped. A null picker or null intent data
                    // throws here and is reported through the failure toast.
                    avatarPicker.cropPhoto(data.getData(), avatarSize, avatarSize);
                }
                catch (Exception ex) {
                    activity.showToast(R.string.blocklogin_takephoto_failed);
                }
                break;

            // cropped photo ready
            case AvatarPicker.REQUEST_CROP:
                try {
                    // The view's current width is used for both dimensions, giving a square
                    // preview that fits the avatar view.
                    int containerSize = avatarImage.getWidth();
                    Bitmap bitmap = ImageUtils.cropBitmap(avatarPicker.getCurrentPath(), containerSize, containerSize);
                    avatarImage.setImageBitmap(bitmap);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    try {
                        // The cropped file is re-read, inserted into the media store, and copied
                        // to a local path for upload. If any of this fails, it is logged and
                        // reported as a failed photo, and avatarPath keeps its previous value.
                        Bitmap uploadBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.fromFile(new File(avatarPicker.getCurrentPath())));
                        uploadBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                        // insertImage returns a content Uri string for the new media-store entry;
                        // AssetCopier copies it and the returned path becomes the pending
                        // avatarPath.
                        avatarPath = AssetCopier.copy(Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), uploadBitmap, null, null)), activity.getContentResolver());
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        // Rethrowing sends control to the outer catch, so the failure toast
                        // appears and the save button stays as it was.
                        throw ex;
                    }
                    // Shown only after avatarPath has been set, so a visible button after a crop
                    // always has a file ready for upload.
                    saveButton.setVisibility(View.VISIBLE);
                }
                catch (Exception ex) {
                    activity.showToast(R.string.blocklogin_takephoto_failed);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds a message/rfc822 send intent with a fixed recipient and subject, and a body holding
     * the user's login, device model, build fingerprint and app version.
     */
    private void sendFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "给“iSpanish“的建议");

        String body = "<你的建议>\n";
        try {
            body += "流利号:" + UserManager.getInstance().getUser().getLogin() + "\n";
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0);
            body += "设备信息: "+Build.MODEL+"\n";
            body += "系统信息: "+Build.FINGERPRINT+"\n";
            body += "iSpanish: v" + info.versionName+"\n";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        intent.putExtra(Intent.EXTRA_TEXT, body);

        try {
            // The chooser lets the user pick a mail app; when none can handle the intent,
            // ActivityNotFoundException is caught and a toast is shown.
            Intent chooser = Intent.createChooser(intent, "选择邮箱");
            startActivity(chooser);
        } catch (ActivityNotFoundException ex) {
            // 没有安装邮件客户端
            activity.showToast("没有安装邮件客户端");
        }
    }
}
