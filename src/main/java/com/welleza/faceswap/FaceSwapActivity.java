/*
 * Gathers a template image and a face image, sends both to a remote face service, and opens the
 * result screen. The template comes back from SelectTemplateActivity as request 1 in
 * onActivityResult. The face comes from the TakePhoto camera or gallery flow through takeSuccess
 * and showImg. Two readiness flags and startPressed gate the start button, and morphToSuccess
 * hands the bitmaps to HttpRequest. Replies reach the handler as message 0 (error), 1 (success) or
 * 2 (update). On success, the template price is taken off a coin count kept in the "coins"
 * preferences, and MergeResultActivity opens.
 */
package com.welleza.faceswap;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.bumptech.glide.Glide;
import com.dd.morphingbutton.MorphingButton;
import com.github.zagum.switchicon.SwitchIconView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.welleza.faceswap.util.CustomHelper;
import com.welleza.faceswap.util.HttpRequest;
import com.welleza.faceswap.util.ImageDownload;
import com.zaaach.toprightmenu.TopRightMenu;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Random;

public class FaceSwapActivity extends TakePhotoActivity {

    private CircleButton mymoreBtn;
    private CircleButton backBtn;
    /**
     * Set to true once a request has been sent, so later start clicks do nothing. A new template
     * in onActivityResult or a new face in showImg clears it again.
     */
    private boolean startPressed=false;
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;
    /**
     * Output folder on external storage; onCreate creates it if it is missing.
     */
    private final String IMG_PATH = Environment.getExternalStorageDirectory().getPath() + "/FaceMagic/output";
    private TextView titleTextView;
    private TopRightMenu mTopRightMenu;
    private ImageView moreBtn;
    private CustomHelper customHelper;
    private Bitmap faceBitmap;
    /**
     * Set only after the picked face file decodes to a non-null bitmap, and cleared again after
     * each successful result.
     */
    private boolean isFaceImageReady=false;
    /**
     * Set when a template comes back from SelectTemplateActivity, and cleared after each
     * successful result.
     */
    private boolean isTempImageReady=false;
    private CustomDialog mydialog;
    private ImageView headImage;
    private QMUITipDialog tipDialog;
    /**
     * Counts successful results in this activity instance. Once it is above zero, the start button
     * also sends a request when just one of the two images is ready.
     */
    private int usedTimesCount=0;
    private SwitchIconView switchRight,switchLeft;
    private TextView infoTextviewUp,infoTextviewDown;
    private FloatingActionButton btnAdd1,btnAdd2;
    /**
     * Round-tripped with SelectTemplateActivity: sent as "currentPosition" and read back from
     * "imagePosition".
     */
    private int SelectImagePosition=0;
    /**
     * Read from the launching intent; "merge" and "group" pick which HttpRequest call
     * morphToSuccess makes.
     */
    private String mode="";
    private MorphingButton buttonStart;


    private ImageDownload imageDownload;//图片下载器
    private InterstitialAd mInterstitialAd;//广告


    private ImageView tempImage;
    private Bitmap tempBitmap;
    /**
     * Side of the group template to replace, "left" or "right", passed to detectFace; it is kept
     * in step with the two switch icons.
     */
    private String GroupPhotoSelect="right";
    private ImageView upImageView;
    /**
     * Holds 12 entries, 5 of them "y", so one random pick allows an ad with odds of 5 in 12.
     */
    private String[] randAdList={"n","y","n","y","n","y","n","y","n","y","n","n"};//广告轮询队列
    /**
     * Price read from the template result, defaulting to 0, and subtracted from coinsNum when a
     * result succeeds.
     */
    private int currentTempCost=0;//当前模板耗费金币数
    private SharedPreferences.Editor myeditor;//sharedpreference编辑器，用于存储金币
    private SharedPreferences sharedPreferencesCoin;


    /**
     * Counts every click on the add-face button; the first click never shows an ad.
     */
    private int invokeAdTimes=0;//用作统计的广告次数
    /**
     * Counts picker openings since the last ad was shown; an ad is considered only once it is
     * above 1.
     */
    private int AdSteps=0;//广告步长

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        setContentView(R.layout.activity_face_swap);
        imageDownload = new ImageDownload(FaceSwapActivity.this);
        // The "coins" file holds both the coin count "coinsNum" and the "removeAd" flag.
        sharedPreferencesCoin= FaceSwapActivity.this.getSharedPreferences("coins", Context.MODE_PRIVATE);
        myeditor= sharedPreferencesCoin.edit();
        //加载广告
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                // Loading the next ad here lets isLoaded become true again for a later click.
                // Opening the picker afterwards still gives the user the picker they asked for
                // before the ad.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                showImageChoiceDialog();//广告关闭后执行动作
            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }
        });

        Intent intent=getIntent();
        mode=intent.getStringExtra("mode");
        customHelper=new CustomHelper();
        File file=new File(IMG_PATH);
        if(!file.exists()) {
            file.mkdirs();
        }
        titleTextView=findViewById(R.id.textview_title);
        infoTextviewUp=findViewById(R.id.textviewInfoUp);
        infoTextviewDown=findViewById(R.id.textviewInfoDown);
        mydialog = new CustomDialog(this, R.style.CustomDialog);
        switchLeft=findViewById(R.id.switchIconLeft);
        switchRight=findViewById(R.id.switchIconRight);
        // The right icon starts on, to match the "right" default of GroupPhotoSelect.
        switchRight.switchState(true);
        headImage = findViewById(R.id.profile_image);
        tempImage=findViewById(R.id.imageview_temp);
        upImageView=findViewById(R.id.imageview_up);
        // The "mode" extra must be present: a null mode throws here. Values other than "merge"
        // and "group" leave the default layout.
        if(mode.equals("merge")) {
            switchLeft.setVisibility(View.GONE);
            switchRight.setVisibility(View.GONE);
        }else if(mode.equals("group")){
            upImageView.setVisibility(View.GONE);
            titleTextView.setText("Group Photo");
            tempImage.setImageDrawable(getResources().getDrawable(R.drawable.heying));
            infoTextviewUp.setText("Replace left or right face in template");
            infoTextviewDown.setText("Upload a face image for group photo");
        }

        buttonStart=findViewById(R.id.btnstart);
        // A duration of 0 puts the button in its blue START state with no animation.
        morphToSquare(buttonStart, 0);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!startPressed) {
                    if (isFaceImageReady && isTempImageReady) {
                        morphToSuccess(buttonStart);
                    } else {
                        // Example: with usedTimesCount at 0 and only the template ready, this
                        // shows the prompt. After one success (count 1), the same state sends a
                        // request.
                        if ((!isFaceImageReady && !isTempImageReady) || usedTimesCount <= 0) {
                            showToast(FaceSwapActivity.this, 3, "Select template and face image!");
                        } else {
                            morphToSuccess(buttonStart);
                        }
                    }
                }
            }
        });
        btnAdd1=findViewById(R.id.fab_add1);
        btnAdd2=findViewById(R.id.fab_add2);
        backBtn=findViewById(R.id.buttonBack1);
        btnAdd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent=new Intent(FaceSwapActivity.this,SelectTemplateActivity.class);
                intent.putExtra("currentPosition",SelectImagePosition);
                intent.putExtra("mode",mode);
                // Request code 1 is the template branch in onActivityResult.
                FaceSwapActivity.this.startActivityForResult(intent, 1);

            }
        });
        btnAdd2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invokeAdTimes++;
                String removeAdString=sharedPreferencesCoin.getString("removeAd", "no");//是否已去除广告
                // Trace from a fresh screen: click 1 opens the picker. Clicks 2 and 3 raise
                // AdSteps to 1 and then 2. On click 4, a "y" pick shows a loaded ad and resets
                // AdSteps to 0, while an "n" pick raises it to 3. A "y" pick with no ad loaded
                // opens the picker and leaves AdSteps unchanged.
                if(invokeAdTimes>1&&removeAdString.equals("no")) {
                    Random rand=new Random();
                    if (AdSteps > 1 && randAdList[rand.nextInt(randAdList.length)].equals("y") && removeAdString.equals("no")){
                        if(mInterstitialAd.isLoaded()){//广告未加载好时直接选择图片
                            mInterstitialAd.show();//在显示广告之后的事情在监听器那里的AdClose中！！
                            AdSteps = 0;
                        }else {
                            showImageChoiceDialog();
                        }
                    }else {
                        //未达到广告步长，则不显示广告
                            AdSteps++;
                            showImageChoiceDialog();
                    }
                }else{
                    //首次点击或已去除广告，则不显示广告
                    showImageChoiceDialog();
                }
            }
        });
        switchLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two switches behave as a radio pair: turning one on turns the other off, and
                // clicking an icon that is already on does nothing.
                if(!switchLeft.isIconEnabled()) {
                    switchLeft.switchState(true);
                    switchRight.setIconEnabled(false,true);
                    GroupPhotoSelect="left";
                }
            }
        });
        switchRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!switchRight.isIconEnabled()) {
                    switchRight.switchState(true);
                    switchLeft.setIconEnabled(false,true);
                    GroupPhotoSelect="right";
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FaceSwapActivity.this.finish();
            }
        });
        initPermission();//初始化权限
    }

    /**
     * 在不同的情况下切换按钮
     * @param btn
     */
    private void morphToSuccess(final MorphingButton btn) {
        // Morphs the button into a green check circle, locks further starts, shows the waiting
        // dialog and sends the request that matches the mode. The dialog is dismissed by the
        // handler on message 0 or 1.
        MorphingButton.Params circle = MorphingButton.Params.create()
                .duration(300)
                .cornerRadius(dimen(R.dimen.btncheight))
                .width(dimen(R.dimen.btncwidth))
                .height(dimen(R.dimen.btncheight))
                .color(color(R.color.material_green))
                .colorPressed(color(R.color.material_green))
                .icon(R.drawable.ic_done_white_18dp);
        btn.morph(circle);
        startPressed=true;
        mydialog.show();//显示dialog
        if(mode.equals("merge")){
            // The HttpRequest is built with this activity's handler, which is the one that
            // processes reply codes 0, 1 and 2 below.
            new HttpRequest(handler);
            HttpRequest.MergeFace(faceBitmap,tempBitmap);
        }else if(mode.equals("group")){
            new HttpRequest(handler);
            HttpRequest.detectFace(tempBitmap,faceBitmap,GroupPhotoSelect);
        }
        //按钮动作完毕
    }

    /**
     * Restores the blue START button; onCreate uses duration 0, and a new face or template uses an
     * animated 300 ms.
     */
    private void morphToSquare(final MorphingButton btn, int duration) {
        MorphingButton.Params square = MorphingButton.Params.create()
                .duration(duration)
                .width(dimen(R.dimen.btnwidth))
                .height(dimen(R.dimen.btnheight))
                .color(color(R.color.material_blue))
                .colorPressed(color(R.color.material_darkblue))
                .text("START");
        btn.morph(square);
    }
    public int dimen(@DimenRes int resId) {
        // getDimension returns pixels as a float, and the cast truncates it, so 48.6 px becomes
        // 48.
        return (int) getResources().getDimension(resId);
    }

    @SuppressWarnings("deprecation")
    public int color(@ColorRes int resId) {
        // Uses the getColor overload that takes no theme, hence the deprecation suppression.
        return getResources().getColor(resId);
    }

    /**
     * Item 0 starts the camera and item 1 the gallery, both through the TakePhoto instance. Their
     * outcome arrives later in takeSuccess, takeFail or takeCancel.
     */
    private void showImageChoiceDialog(){

        String[] items = {
                "Take Photo",
                "Pick from Album"};

        new QMUIDialog.CheckableDialogBuilder(this)
                .addItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(which==0){
                            customHelper.takeCameraImage(getTakePhoto());
                        }
                        if(which==1){
                            customHelper.selectGalleryImage(getTakePhoto());
                        }
                        dialog.dismiss();
                    }
                })
                .create(mCurrentDialogStyle).show();
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        // Every result goes to TakePhoto first, so camera and gallery returns are finished before
        // the request codes of this screen are checked.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        // A template came back: its bitmap, price and position are stored, and the button is reset
        // so the new pair can be sent.
        if(requestCode==1&&data!=null){//一个回调处理，判断调用的结果
            currentTempCost=data.getIntExtra("price",0);
            // The loader callback only logs; the returned bitmap is what is shown and later
            // uploaded.
            tempBitmap=imageDownload.loadBitmap(data.getStringExtra("imagePath"),imageLoader);
            tempImage.setImageBitmap(tempBitmap);
            isTempImageReady=true;
            startPressed=false;
            morphToSquare(buttonStart,300);
            SelectImagePosition=data.getIntExtra("imagePosition",0);
            System.out.println("FaceActivity onResult,回传position："+SelectImagePosition);
        }
        // Request 2 is the browser opened from the update dialog; returning from it closes this
        // screen.
        if(requestCode==2){
            finish();
        }
    }

    /**
     * Shows a text-only tip dialog and dismisses it 1500 ms later by posting to the window's decor
     * view, so it needs no handler of its own.
     */
    public static void showToast(final Activity activity, int iconType, String tipWord){
        final QMUITipDialog customTipDialog = new QMUITipDialog.Builder(activity)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING)
                .setTipWord(tipWord)
                .create();
        customTipDialog.show();
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                customTipDialog.dismiss();
            }
        }, 1500);
    }

    private void initPermission(){
        String permissions[] = {
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE
        };

        // Only the permissions not yet granted are requested, under request code 123. If all are
        // granted, no request is made.
        ArrayList<String> toApplyList = new ArrayList<String>();

        for(String perm:permissions){
            if(PackageManager.PERMISSION_GRANTED!= ContextCompat.checkSelfPermission(this,perm))
                toApplyList.add(perm);
        }
        // The array is sized to the list, so toArray fills it in place.
        String tmpList[] = new String[toApplyList.size()];
        if(!toApplyList.isEmpty()){
            ActivityCompat.requestPermissions(this,toApplyList.toArray(tmpList),123);
        }
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        System.out.println("Fail:"+msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // TakePhoto reports a single picked image here, which becomes the face.
        showImg(result.getImage());
    }


    /**
     * Shows the compressed face in the round head view, then decodes the same file into faceBitmap
     * for upload.
     */
    private void showImg(TImage images) {

        Glide.with(this).load(new File(images.getCompressPath())).into(headImage);
        // The flag is cleared before decoding, so a failed open or decode leaves no stale face
        // marked ready.
        isFaceImageReady=false;
        startPressed=false;
        morphToSquare(buttonStart,300);
        try(FileInputStream in = new FileInputStream(images.getCompressPath())){
            // The face counts as ready only once it decodes.
            faceBitmap= BitmapFactory.decodeStream(in);
            isFaceImageReady = faceBitmap != null;
        }catch (Exception e){
            // Reached when the compressed file cannot be opened; the flag stays false.
            showToast(FaceSwapActivity.this,3,"Invalid image, try again");
        }

    }
    /**
     * The dialog cannot be cancelled, so the user must pick one of its two actions. The update
     * action opens the URL with request code 2, which onActivityResult answers by finishing, and
     * the exit action finishes at once.
     */
    private void showUpdateDialog(String UpdateMessage,String url){
        final String updateUrl=url;
        QMUIDialog.MessageDialogBuilder builder=new QMUIDialog.MessageDialogBuilder(this);
        QMUIDialog dialog=builder.setTitle("发现新版本")
                .setMessage(UpdateMessage)
                .addAction("更新", new QMUIDialogAction.ActionListener(){

                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        //更新吧
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(updateUrl));
                        startActivityForResult(intent,2);
                    }
                })
                .addAction(0, "退出", QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        FaceSwapActivity.this.finish();
                    }
                })
                .create(mCurrentDialogStyle);
        dialog.setCancelable(false);
        dialog.show();
    }
    /**
     * Converts the display size from pixels to dp by dividing by density. For example, 1080 × 1920
     * px at density 3.0 gives 360 × 640 dp.
     */
    public int[] getAndroidScreenProperty() {
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;         // 屏幕宽度（像素）
        int height = dm.heightPixels;       // 屏幕高度（像素）
        float density = dm.density;         // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = dm.densityDpi;     // 屏幕密度dpi（120 / 160 / 240）
        // 屏幕宽度算法:屏幕宽度（像素）/屏幕密度
        int screenWidth = (int) (width / density);  // 屏幕宽度(dp)
        int screenHeight = (int) (height / density);// 屏幕高度(dp)
        System.out.println("dp:"+screenWidth+","+screenHeight);
        return new int[]{screenWidth, screenHeight};
    }
    /**
     * Receives the reply of each request on the main thread; in every case the payload text sits
     * under the "imagebase64" key.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 2://update
                    Bundle bundle = msg.getData();
                    String vs=bundle.getString("imagebase64");
                    // The update payload is '#'-separated as in StartActivity: version, URL, then
                    // message. Fewer fields throw an index exception.
                    String[] versionString=vs.split("#");
                    String upVersion=versionString[0];
                    String updateUrl=versionString[1];
                    String updateMessage=versionString[2];
                    // Any version string other than APP_VERSION, older or newer, opens the update
                    // dialog.
                    if(!upVersion.equals(MainActivity.APP_VERSION)){//未到最新版本
                        showUpdateDialog(updateMessage,updateUrl);
                    }
                    break;
                case 0://error
                    // On an error, the waiting dialog closes and the server text is shown as a
                    // tip. The button stays locked until a new image is picked.
                    mydialog.dismiss();//dismiss dialog
                    Bundle bundle0 = msg.getData();
                    FaceSwapActivity.showToast(FaceSwapActivity.this, 3, bundle0.getString("imagebase64"));
                    break;
                case 1://success
                    //扣除金币，持久化存储
                    myeditor.putInt("coinsNum",sharedPreferencesCoin.getInt("coinsNum", 0)-currentTempCost);
                    // commit writes synchronously, so the new count is stored before the result
                    // screen opens.
                    myeditor.commit();
                    usedTimesCount++;//使用次数++
                    // Both images must be ready again before another request; startPressed stays
                    // true until a new image resets it.
                    isFaceImageReady=false;
                    isTempImageReady=false;
                    mydialog.dismiss();//dismiss dialog
                    Intent intent = new Intent(FaceSwapActivity.this, MergeResultActivity.class);
                    Bundle bundle1 = msg.getData();
                    intent.putExtra("result",bundle1.getString("imagebase64"));
                    startActivity(intent);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Passed to loadBitmap for template images; it only logs once the image has been cached.
     */
    ImageDownload.ImageLoader imageLoader = new ImageDownload.ImageLoader() {
        @Override
        public void onImage(String url, Bitmap bitmap) {
            System.out.println("图片缓存成功");
        }
    };//图片缓存更新接口
}
