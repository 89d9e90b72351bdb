/*
 * Edits the user's profile. loadProfile fills the avatar, nickname, gender label and bound phone
 * from the cached user info JSON. An avatar change runs through three steps: the picker result
 * (requestPick) starts a system crop (requestCrop), and the crop result is compressed into the
 * cache directory, shown and uploaded on an AvatarUploadThread. The nickname is edited in a dialog
 * built on first use. Profile updates and account cancellation each run on their own thread.
 * Logout clears local notes and account prefs, posts a SynResult on EventBus and finishes. When
 * changed is set, finish returns RESULT_OK, and static accessors let helper listeners and
 * UserInfoHandler reach the fields.
 */
package cn.teldeza.water.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.config.AppSettings;
import app.util.CommonUtils;
import app.core.AppPrefs;
import app.core.ImageUtils;
import app.core.OptionListFragment;
import app.folder.model.SynResult;
import app.image.PicPathInfo;
import app.account.ui.AvatarUploadTask;
import app.account.ui.AvatarUploadThread;
import app.account.ui.CancelAccountTask;
import app.account.ui.CancelAccountThread;
import app.account.ui.FocusInputRunnable;
import app.account.ui.GenderPickListener;
import app.account.ui.NicknameSaveListener;
import app.lib.main.settings.NicknameTextWatcher;
import app.account.ui.ProfileUpdateTask;
import app.account.ui.ProfileUpdateThread;
import app.account.ui.UserInfoClickListener;
import app.account.ui.UserInfoHandler;
import app.notebook.db.NoteStore;

import cn.teldeza.common.imageloader.YSNetImageView;
import cn.teldeza.water.R;
import cn.teldeza.water.common.YSBaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人基本资料设置界面
 */
public class UserInfoActivity extends YSBaseActivity {
    /**
     * Request codes told apart in onActivityResult.
     */
    public final int requestPick=1;
    public final int requestCrop=2;

    public boolean changed=false;//资料有变化发生
    /**
     * Built once by showNickDialog and reused on later calls.
     */
    public Dialog editDialog;
    /**
     * Set by cropImage just before the crop starts and read when its result arrives; an empty
     * value makes the crop result do nothing.
     */
    public String cropPath;
    public YSNetImageView avatarView;
    /**
     * Stays null until showNickDialog first runs, so getNickInput returns null before then.
     */
    public EditText nickInput;
    public TextView nickView;
    public TextView phoneView;
    public TextView sexView;

    public OptionListFragment sexMenu;

    public View.OnClickListener clickListener=new UserInfoClickListener(this);
    public OptionListFragment.OptionSelectListener sexPickListener=new GenderPickListener(this);

    public final int stepOne=1,stepTwo=2,stepThree=3,stepFour=4;
    public Handler handler=new UserInfoHandler(this);

    public static EditText getNickInput(UserInfoActivity activity) {
        return activity.nickInput;
    }

    public static TextView getNickView(UserInfoActivity activity) {
        return activity.nickView;
    }

    public static TextView getSexView(UserInfoActivity activity) {
        return activity.sexView;
    }

    public static OptionListFragment getSexMenu(UserInfoActivity activity) {
        return activity.sexMenu;
    }

    public static void setSexMenu(UserInfoActivity activity, OptionListFragment sexMenu) {
        activity.sexMenu = sexMenu;
    }

    public static OptionListFragment.OptionSelectListener getSexPickListener(UserInfoActivity activity) {
        return activity.sexPickListener;
    }

    public static void setChanged(UserInfoActivity activity, boolean changed) {
        activity.changed = changed;
    }

    public static void invokeShowNickDialog(UserInfoActivity activity) {
        activity.showNickDialog();
    }

    public static void invokeUpdateProfile(UserInfoActivity activity, String nick, String avatar, String sex) {
        activity.updateProfile(nick, avatar, sex);
    }

    public static void invokeCancelAccount(UserInfoActivity activity) {
        activity.cancelAccount();
    }

    public static void invokeLogout(UserInfoActivity activity) {
        activity.logout();
    }

    @Override
    public void finish() {
        if(changed) setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result from either request is ignored.
        if(resultCode!=Activity.RESULT_OK) return;
        if(requestCode==requestPick){
            //选取图片完成，进行裁剪
            ArrayList<String> picList = data.getStringArrayListExtra("pictures");
            if (picList == null || picList.size() == 0) return;
            try {
                if (picList != null && picList.size() > 0) {
                    PicPathInfo picPathInfo = new PicPathInfo();
                    picPathInfo.parseJson(picList.get(0));
                    cropImage(picPathInfo.path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(requestCode==requestCrop){
            //裁剪完成进行图片压缩上传
            if(TextUtils.isEmpty(cropPath)) return;
            String outfile;
            // A path already starting with AppSettings.cacheDir is used as is. Any other path is
            // first compressed by ImageUtils, and the returned path is used.
            if(cropPath.startsWith(AppSettings.cacheDir)){
                outfile=cropPath;
            }else {
                PicPathInfo picPathInfo=ImageUtils.compressImage(cropPath, AppSettings.cacheDir);
                outfile=picPathInfo.path;
            }
            // The local file is shown right away, before the upload finishes.
            avatarView.loadImage(outfile);

            //开启上传图片任务
            uploadAvatar(outfile);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        setupContentGroup((ViewGroup)findViewById(R.id.activity_root));
        initView();
    }

    public final void initView(){
        avatarView=(YSNetImageView)findViewById(R.id.user_iconraw);
        avatarView.setDisplayMode(2);
        avatarView.setBorder(getResources().getColor(R.color.colorBlackTrans),
                CommonUtils.dpToPx(getApplicationContext(),2));

        nickView=(TextView)findViewById(R.id.userinfo_nick);
        sexView=(TextView)findViewById(R.id.userinfo_sex);
        phoneView=(TextView)findViewById(R.id.userinfo_phone);

        findViewById(R.id.userinfo_backlayout).setOnClickListener(clickListener);
        findViewById(R.id.option_first).setOnClickListener(clickListener);
        findViewById(R.id.option_second).setOnClickListener(clickListener);
        findViewById(R.id.option_third).setOnClickListener(clickListener);
        findViewById(R.id.userinfo_logout).setOnClickListener(clickListener);
        findViewById(R.id.userinfo_cancel).setOnClickListener(clickListener);

        loadProfile();
    }

    /**
     * 从本地加载用户基本资料显示到界面上
     */
    public final void loadProfile(){
        try{
            String str=AppPrefs.getInstance(getApplicationContext()).getUserInfo();
            // Empty user info leaves every view as laid out.
            if(!TextUtils.isEmpty(str)){
                JSONObject json=new JSONObject(str);
                String nick=json.optString("nick","");
                String icon=json.optString("icon","");
                // Values 0 and 1 pick the two labels; any other value, including the -1 default
                // for a missing key, keeps the default label.
                int sex=json.optInt("sex",-1);
                String sexStr="\u672a\u8bbe\u7f6e";
                if(sex==0) sexStr="\u5973";
                else if(sex==1) sexStr="\u7537";
                String phone="";
                JSONArray array=json.optJSONArray("bind");
                // A missing bind array counts as empty, leaving the phone text empty.
                int count=(null!=array)?array.length():0;
                JSONObject tmpObj=null;
                for(int i=0;i<count;++i){
                    tmpObj=array.getJSONObject(i);
                    // The first entry whose type is "phone" supplies its nick as the phone text;
                    // later entries are not checked.
                    if(tmpObj.optString("type","").equals("phone")){
                        phone=tmpObj.optString("nick","");
                        break;
                    }
                }

                avatarView.loadImage(icon);
                nickView.setText(nick);
                sexView.setText(sexStr);
                phoneView.setText(phone);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 打开裁剪头像界面
     * @param path 头像原图路径
     */
    public final void cropImage(String path){
        // A fixed name in the public Pictures directory, so each crop overwrites the previous
        // output.
        cropPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + "/croppic.jpg";
        File croppedFile = new File(cropPath);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The input goes through a FileProvider content URI with read permission granted;
        // getUriForFile throws IllegalArgumentException when no provider matches the package name
        // plus ".fileProvider". The output location is a plain file URI.
        intent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(),
                getPackageName()+".fileProvider", new File(path)), "image/*");
        intent.putExtra("crop", "true");  //发送裁剪信号
        intent.putExtra("aspectX", 1);  //X方向上的比例
        intent.putExtra("aspectY", 1);  //Y方向上的比例
        intent.putExtra("output", Uri.fromFile(croppedFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);  //人脸识别
        startActivityForResult(intent, requestCrop);
    }

    /**
     * 显示编辑昵称对话框
     */
    public final void showNickDialog(){
        if(null==editDialog){
            View layoutView= LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.layout_input,null);
            nickInput=(EditText)layoutView.findViewById(R.id.input_input);
            nickInput.setHint("\u8bf7\u8f93\u5165\u6635\u79f0");
            nickInput.addTextChangedListener(new NicknameTextWatcher(this));
            editDialog = new AlertDialog.Builder(this)
                    .setView(layoutView)
                    .setTitle("\u4fee\u6539\u6635\u79f0")
                    .setPositiveButton("\u786e\u5b9a",
                        new NicknameSaveListener(this))
                    .setNegativeButton("\u53d6\u6d88", null)
                    .create();
        }
        // The current nickname is prefilled and fully selected, so typing replaces it.
        String nick=nickView.getText().toString();
        nickInput.setText(nick);
        nickInput.setSelection(0, nick.length());
        editDialog.show();
        // Focus is requested 150 ms later, once the dialog has had time to show.
        nickInput.postDelayed(new FocusInputRunnable(this), 150);
    }

    /**
     * 更新个人资料
     * @param nick 新的昵称
     */
    public final void updateProfile(String nick,String avatar,String sex){
        // The update runs on a ProfileUpdateThread, not on the UI thread.
        ProfileUpdateTask updateTask=new ProfileUpdateTask(this,nick,avatar,sex);
        // The task does the work and the thread runs it, keeping network work off the UI thread.
        ProfileUpdateThread updateThread=new ProfileUpdateThread(this,updateTask);
        updateThread.start();
    }

    /**
     * 上传头像
     * @param path 本地头像压缩文件路径
     */
    public final void uploadAvatar(String path){
        // The upload runs AvatarUploadTask with the compressed path on an AvatarUploadThread.
        AvatarUploadTask uploadTask=new AvatarUploadTask(this,path);
        // path is the compressed file chosen in onActivityResult, already shown in avatarView.
        AvatarUploadThread infoThread=new AvatarUploadThread(this,uploadTask);
        infoThread.start();
    }

    /**
     * Cancels the account by running a CancelAccountTask on a CancelAccountThread; the result is
     * handled outside this class.
     */
    public final void cancelAccount(){
        // Starts a CancelAccountTask on a CancelAccountThread.
        CancelAccountTask cancelAccountTask=new CancelAccountTask(this);
        CancelAccountThread infoThread=new CancelAccountThread(this,cancelAccountTask);
        infoThread.start();
    }

    /**
     * 注销登录
     */
    public final void logout(){
        //清除记录信息
        NoteStore.getInstance(getApplicationContext()).clearAll();

        //清除账号信息
        AppPrefs appPrefs=AppPrefs.getInstance(getApplicationContext());
        // Local notes are already cleared by now; the user info, icon, uid and stored record
        // password are set to null and both sync timestamps reset to 0.
        appPrefs.setUserInfo(null);
        appPrefs.setUserIcon(null);
        appPrefs.setUserUid(null);
        appPrefs.setFolderSynTs(0L);
        appPrefs.setRecordSynTs(0L);
        appPrefs.setUserRecordPwd(null);//清空登记密码

        // Set before finish so the caller receives RESULT_OK.
        changed=true;

        //通知界面刷新
        SynResult refreshRecordUI=new SynResult(1, 1);
        // Posted on the default EventBus so subscribers refresh after logout.
        EventBus.getDefault().post(refreshRecordUI);

        finish();
    }

}
