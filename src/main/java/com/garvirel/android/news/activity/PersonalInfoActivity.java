/*
 * Shows the user's profile as a list and lets each editable row be changed in another screen; when
 * that screen returns result code 4, only the returned row's subtitle is refreshed from shared
 * preferences. Tapping row 0 opens a dialog to pick an avatar from the gallery or the camera.
 * Either image goes to ClipImageActivity, and the cropped bytes come back with result code 3. They
 * are saved to disk and uploaded; only after a successful upload are they saved again as the
 * stored avatar and shown in the first visible row. The camera photo's Uri lives in a field and in
 * the saved instance state, because the result handler reads it after the camera returns.
 */
package com.garvirel.android.news.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.adapter.PersonalInfoAdapter;
import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.fragment.TitleBarFragment;
import com.garvirel.android.news.tool.FileManager;
import com.garvirel.android.news.tool.MutualWithService;
import com.garvirel.android.news.tool.PhotoUtils;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;

/**
 * 个人信息设置页
 */

public class PersonalInfoActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView mListView;
    private PersonalInfoAdapter adapter;

    /**
     * Request codes for the two image sources; they must differ from the editor request codes 4 to
     * 9 and from the clip request code 0 used below.
     */
    private static final int  TAKE_PICTURE = 1;//拍照
    private static final int  CHOOSE_PICTURE = 2;//从图库选择图片
    /**
     * NONE and PHOTORESOULT are compared with resultCode, not requestCode: NONE equals
     * Activity.RESULT_CANCELED (0), and 3 is the result code that marks a cropped image.
     */
    public static final int NONE = 0;
    public static final int PHOTORESOULT = 3;//结果
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Set in setFromCamera before the camera starts and read when the TAKE_PICTURE result arrives;
     * it is also kept across recreation through onSaveInstanceState.
     */
    private Uri imageUri;
    private AlertDialog mPhotoDialog;
    /**
     * Holds the directory prefix returned by saveMyBitmap; callers append the file name and ".jpg"
     * themselves.
     */
    private String saveMyBitmapPath;
    private boolean uploadFile;
    private String mAppInfo;
    private SkinSettingManager mSkinManager;
    private int mSkinPref;
    public static final String SUB_PHOTO_NAME = "temp.jpg";//临时图片名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSkinManager = new SkinSettingManager(this);
        // The skin type is read and applied before setContentView, and the same value is passed to
        // the adapter in initUI.
        mSkinPref = mSkinManager.getSkinType();
        mSkinManager.setSkinType(mSkinPref, 1);
        setContentView(R.layout.activity_personal_info);
        PushAgent.getInstance(this).onAppStart();
        mAppInfo = AppInfo.getInstance().AppInfoSearch(this);
        if (savedInstanceState != null) {
            // the camera app may have outlived this screen: the photo's address comes back here
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        initUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uri is Parcelable, so the camera target survives process or activity recreation and is
        // restored in onCreate.
        outState.putParcelable("imageUri", imageUri);
    }

    /**
     * 初始化UI控件
     */
    private void initUI(){
        // The title fragment must be declared in activity_personal_info, otherwise setTitle fails
        // on null.
        TitleBarFragment titleFragment = (TitleBarFragment) getSupportFragmentManager().findFragmentById(
                R.id.personalInfo_title_fragment);
        titleFragment.setTitle("个人信息");
        mListView = (ListView) findViewById(R.id.personalInfo_list);
        adapter = new PersonalInfoAdapter(this,mSkinPref);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       Intent intent = new Intent();
       // Row positions map to request codes 3→4, 4→5, 5→6, 7→9, 9→7 and 10→8. onActivityResult
       // ignores these codes and uses the "backListNum" extra sent back by the editor. Positions
       // 1, 2, 6 and 8 do nothing.
       switch (position) {

        case 3:
            intent.setClass(PersonalInfoActivity.this, SettingPersonalInfoActivity.class);
            intent.putExtra("settitle", "请输入昵称");
            intent.putExtra("listnum", position);
            startActivityForResult(intent,4);
            break;
        case 4:
            intent.setClass(PersonalInfoActivity.this, SettingPersonalInfoActivity.class);
            intent.putExtra("settitle", "请输入邮箱地址");
            intent.putExtra("listnum", position);
            startActivityForResult(intent,5);
            break;
        case 5:
            intent.setClass(PersonalInfoActivity.this, SettingPersonalInfoActivity.class);
            intent.putExtra("settitle", "请输入个人主页信息");
            intent.putExtra("listnum", position);
            startActivityForResult(intent,6);
            break;
        case 7:
            intent.setClass(PersonalInfoActivity.this, CitySelectActivity.class);
            intent.putExtra("listnum", position);
            startActivityForResult(intent,9);
            break;
        case 9:
            intent.setClass(PersonalInfoActivity.this, SettingPersonalInfoActivity.class);
            intent.putExtra("settitle", "请输入自定义头衔");
            intent.putExtra("listnum", position);
            startActivityForResult(intent,7);
            break;
        case 10:
            intent.setClass(PersonalInfoActivity.this, SettingPersonalInfoActivity.class);
            intent.putExtra("settitle", "请输入个性签名");
            intent.putExtra("listnum", position);
            startActivityForResult(intent,8);
            break;
        case 0:
            showCustomPhotoSeletorDialog();
            break;
        default:
            break;
        }

    }

    private void showCustomPhotoSeletorDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because AlertDialog.Builder.setView attaches it.
        View mPhotoLayout = inflater.inflate(R.layout.custom_photo_seletor_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(mPhotoLayout);
        // The shown dialog is kept so onClick can dismiss it before launching the picker or
        // camera.
        mPhotoDialog = builder.show();
        RelativeLayout mRelaPhoto = (RelativeLayout) mPhotoLayout.findViewById(R.id.sele_photo_from_album_rela);
        RelativeLayout mRelaCamera = (RelativeLayout) mPhotoLayout.findViewById(R.id.sele_photo_from_camera_rela);
        TextView mTVPhoto = (TextView) mPhotoLayout.findViewById(R.id.sele_photo_from_album_tv);
        TextView mTVCamera = (TextView) mPhotoLayout.findViewById(R.id.sele_photo_from_camera_tv);
        // Both the row container and its label get the listener, so tapping either one acts the
        // same.
        mRelaPhoto.setOnClickListener(this);
        mRelaCamera.setOnClickListener(this);
        mTVPhoto.setOnClickListener(this);
        mTVCamera.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("personalinfo", "onActivityResult  ");
        // Result code 4 means an editor saved a value, whatever the request code was.
        if(resultCode == 4){
            if(data == null){
                return;
            }
            // A missing extra gives 0, which matches no case below, so name stays null while the
            // toast is still shown.
            int listNum = data.getIntExtra("backListNum",0);
            Log.e("personalinfo", "list  " + listNum);
                // 子视图下标是相对第一个可见项的
                View mItem = mListView.getChildAt(listNum - mListView.getFirstVisiblePosition());
                // If the row was scrolled off screen, getChildAt returns null and only the toast
                // appears. For example, with the first visible position 2 and listNum 7, child 5
                // is used.
                TextView mSubtitle = mItem == null ? null : (TextView) mItem.findViewById(R.id.tv_subtitle);
                String name = null;
                // Each case rereads the value the editor stored in preferences and replaces an
                // empty one with a "not set" style label.
                switch (listNum) {
                case 3:
                     name = SharePrefUtil.getInstance(PersonalInfoActivity.this).getNickName();
                     if(TextUtils.isEmpty(name)){
                         name = "未设置";
                     }
                    break;
                case 4:
                    name = SharePrefUtil.getInstance(PersonalInfoActivity.this).getEmail();
                    if(TextUtils.isEmpty(name)){
                        name = "未绑定";
                    }
                   break;
                case 5:
                    name = SharePrefUtil.getInstance(PersonalInfoActivity.this).getWebsite();
                    if(TextUtils.isEmpty(name)){
                        name = "未绑定";
                    }
                   break;
                case 7:
                    name = SharePrefUtil.getInstance(PersonalInfoActivity.this).getCityName();
                    if(TextUtils.isEmpty(name)){
                        name = "未选择";
                    }
                   break;
                case 9:
                    name = SharePrefUtil.getInstance(PersonalInfoActivity.this).getHonor();
                    if(TextUtils.isEmpty(name)){
                        name = "未定义";
                    }
                   break;
                case 10:
                    name = SharePrefUtil.getInstance(PersonalInfoActivity.this).getSign();
                    if(TextUtils.isEmpty(name)){
                        name = "未设置";
                    }
                   break;
                default:
                    break;
                }
                ToastUtils.showToast(PersonalInfoActivity.this,"信息修改成功");
                Log.e("personalinfo", "name " + name);
                if (mSubtitle != null) {
                    mSubtitle.setText(name);
                }
        }else{
            // A cancelled picker, camera or crop returns here without further work.
            if(resultCode == NONE){
                return;
            }
           // The camera writes to imageUri through EXTRA_OUTPUT and may return no data, so this
           // check has to come before the null-data return.
           if(requestCode == TAKE_PICTURE){
               Intent intent = new Intent();
               intent.setClass(this, ClipImageActivity.class);
               intent.putExtra("photoBitmap", imageUri.toString());
               // Request code 0 starts the cropper; its result is recognised below by resultCode
               // PHOTORESOULT, not by this request code.
               startActivityForResult(intent, 0);
           }
            if(data == null){
                return;
            }
            if(requestCode == CHOOSE_PICTURE){
                // The gallery returns a content Uri in the intent's data, which is passed to the
                // cropper as a string.
                Uri originalUri = data.getData();
                Intent intent = new Intent();
                intent.setClass(this, ClipImageActivity.class);
                intent.putExtra("photoBitmap", originalUri.toString());
                startActivityForResult(intent, 0);
            }
            if (resultCode == PHOTORESOULT) {
                if (data == null || "".equals(data)) {
                    return;
                }
               byte[] bitmapBytes = data.getByteArrayExtra("bitmap");
               Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                if (bitmap != null) {
                    // The bitmap is written first as "temp", and the upload reads prefix +
                    // "temp.jpg" from disk; uploadFile returns whether the upload succeeded.
                    saveMyBitmapPath = new PhotoUtils().saveMyBitmap(bitmap,"temp");
                    uploadFile = MutualWithService.uploadFile(PersonalInfoActivity.this, "temp", mAppInfo, "https://news.portal.example/api/uploadAvatar", saveMyBitmapPath + "temp"+".jpg");
                    if (uploadFile) {
                        String photoName = "newsphoto";
                        // Only after a successful upload is the image saved as "newsphoto" and
                        // that path stored as the avatar, so a failed upload leaves the stored
                        // avatar unchanged.
                        saveMyBitmapPath = new PhotoUtils().saveMyBitmap(bitmap,photoName);
                        SharePrefUtil.getInstance(this).setAvatar(saveMyBitmapPath + "newsphoto"+".jpg");
                        // Updates the image view in the first visible child of the list.
                        View mView = mListView.getChildAt(0);
                        if(mView!=null){
                            RoundedImageView headPhoto = (RoundedImageView)mView.findViewById(R.id.roundedImageView1);
                            headPhoto.setImageBitmap(bitmap);
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //从相册选择
    private void setFromAlbum(){
        Intent openAlbumIntent = new Intent(
                Intent.ACTION_GET_CONTENT);
        openAlbumIntent.setType(IMAGE_UNSPECIFIED);
        startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
    }

    //从相机选择
    private void setFromCamera(){
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A fixed file name in the app's save directory means each capture overwrites the previous
        // temporary photo.
        imageUri = Uri.fromFile(new File(FileManager.getSaveFilePath(),
                SUB_PHOTO_NAME));
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    public void onClick(View v) {
       // Album and camera entries each have a container and a label id, and both ids route to the
       // same action.
       switch (v.getId()) {
        case R.id.sele_photo_from_album_rela:
        case R.id.sele_photo_from_album_tv:
             mPhotoDialog.dismiss();
             setFromAlbum();
            break;

        case R.id.sele_photo_from_camera_rela:
        case R.id.sele_photo_from_camera_tv:
            mPhotoDialog.dismiss();
            setFromCamera();
           break;

       default:
           break;
       }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume are paired with the lifecycle so session time is counted only
        // while the screen is in front.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
