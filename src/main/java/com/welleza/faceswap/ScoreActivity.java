/*
 * Lets the user shoot or pick a face photo through TakePhoto and shows it. On START it sends the
 * decoded bitmap to HttpRequest.FaceScore. The reply comes back through the Handler, which closes
 * the wait dialog and either toasts an error or shows a ScoreDialog with gender, age and a derived
 * beauty score. The add button opens the image choice dialog, sometimes after an interstitial ad.
 * Whether an ad shows depends on two click counters, a random draw and the "removeAd" entry in the
 * "coins" preferences. The isFaceImageReady and startPressed flags tie START to one request per
 * decoded image.
 */
package com.welleza.faceswap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.design.widget.FloatingActionButton;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.bumptech.glide.Glide;
import com.dd.morphingbutton.MorphingButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.welleza.faceswap.util.CustomHelper;
import com.welleza.faceswap.util.HttpRequest;
import com.welleza.faceswap.util.ImageDownload;

import java.io.File;
import java.io.FileInputStream;
import java.util.Random;

public class ScoreActivity extends TakePhotoActivity {
    private MorphingButton buttonStart;
    private FloatingActionButton btnAddScore;
    private ImageView headImage;
    private ImageView homeImage;
    private CircleButton backBtn;
    private boolean startPressed=false;
    private CustomHelper customHelper;
    private Bitmap faceBitmap;
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;
    private boolean isFaceImageReady=false;
    private int usedTimesCount=0;
    private SharedPreferences sharedPreferencesCoin;
    /**
     * The pool drawn from when an ad is due. Five of its 12 entries are "y", so about 42% of
     * eligible clicks try to show an ad.
     */
    private String[] randAdList = {"n","y","n","y","n","y","n","y","n","y","n","n"};

    private ImageDownload imageDownload;
    private InterstitialAd mInterstitialAd;

    private CustomDialog mydialog;

    /**
     * invokeAdTimes counts add-image clicks; AdSteps counts clicks since the last ad that passed
     * without one.
     */
    private int invokeAdTimes =0;
    private int AdSteps =0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        QMUIStatusBarHelper.setStatusBarLightMode(this);
        setContentView(R.layout.activity_score);

        sharedPreferencesCoin = getSharedPreferences("coins", Context.MODE_PRIVATE);
        mInterstitialAd= new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdFailedToLoad(int i) { }

            @Override
            public void onAdOpened() { }

            @Override
            public void onAdLeftApplication() { }

            // After an ad closes, the next ad starts loading and the image choice dialog opens, so
            // the user still gets to pick a photo.
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                showImageChoiceDialog();
            }

            @Override
            public void onAdClicked() { }
        });

        customHelper=new CustomHelper();
        mydialog= new CustomDialog(ScoreActivity.this, R.style.CustomDialog);
        headImage =  findViewById(R.id.facescore_imageview);
        homeImage = findViewById(R.id.imageView_scoreHome);
        buttonStart = findViewById(R.id.scorebtnstart);
        morphToSquare(buttonStart, 0);

        buttonStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // START runs once per image. startPressed blocks repeat requests until showImg
                // clears it, and isFaceImageReady requires a decoded face.
                if(!startPressed){
                    if(isFaceImageReady){
                        morphToSuccess(buttonStart);
                    }else{
                        FaceSwapActivity.showToast(ScoreActivity.this,3,"Select face image!");
                    }
                }
            }
        });

        btnAddScore= findViewById(R.id.fab_FaceScore);
        backBtn=findViewById(R.id.buttonBack2);

        btnAddScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With ads not removed, click 1 goes straight to the dialog, and clicks 2 and 3
                // raise AdSteps to 1 and 2. From then on, an "n" draw counts a step and opens the
                // dialog. A "y" draw with an ad loaded shows it and resets AdSteps to 0, so two
                // plain clicks must pass before the next draw. A "y" draw with no ad loaded opens
                // the dialog without counting.
                invokeAdTimes++;

                String isRemoveAd=sharedPreferencesCoin.getString("removeAd","no");

                if(invokeAdTimes >1 && isRemoveAd.equals("no")){
                    Random rd = new Random();
                    if(AdSteps>1&&randAdList[rd.nextInt(randAdList.length)].equals("y")&&isRemoveAd.equals("no")) {
                        //判断广告是否加载完毕
                        if (mInterstitialAd.isLoaded()) {
                            AdSteps=0;
                            mInterstitialAd.show();
                        } else {
                            showImageChoiceDialog();
                        }
                    }else{
                        AdSteps++;
                        showImageChoiceDialog();
                    }
                }else {
                    showImageChoiceDialog();
                }


            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageDownload=new ImageDownload(ScoreActivity.this);
    }

    private void morphToSuccess(final MorphingButton btnMorph) {
        MorphingButton.Params circle = MorphingButton.Params.create()
                .duration(300)
                .cornerRadius(dimen(R.dimen.btncheight))
                .width(dimen(R.dimen.btncwidth))
                .height(dimen(R.dimen.btncheight))
                .color(color(R.color.material_green))
                .colorPressed(color(R.color.material_green))
                .icon(R.drawable.ic_done_white_18dp);
        btnMorph.morph(circle);

        // Marks the press, shows the wait dialog and starts the score request; its answer arrives
        // in handler as message 0 or 1.
        startPressed=true;
        mydialog.show();
        HttpRequest httpRequest=new HttpRequest(handler);
        httpRequest.FaceScore(faceBitmap);
    }

    private void morphToSquare(final MorphingButton btnMorph, int duration) {
        MorphingButton.Params square = MorphingButton.Params.create()
                .duration(duration)
                .width(dimen(R.dimen.btnwidth))
                .height(dimen(R.dimen.btnheight))
                .color(color(R.color.score_red))
                .colorPressed(color(R.color.score_darkred))
                .text("START");
        btnMorph.morph(square);
    }

    public int dimen(@DimenRes int resId) {
        return (int) getResources().getDimension(resId);
    }

    public int color(@ColorRes int resId) {
        return getResources().getColor(resId);
    }

    private void showImageChoiceDialog() {
        final String[] listItems = new String[]{"Take Photo", "Pick from Album"};

        new QMUIDialog.CheckableDialogBuilder(ScoreActivity.this)
                .addItems(listItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indexes 0 and 1 follow the listItems order: camera, then album.
                        // TakePhoto later reports back through takeSuccess, takeFail or
                        // takeCancel.
                        if (which == 0) {
                            customHelper.takeCameraImage(getTakePhoto());
                        }
                        if (which == 1) {
                            customHelper.selectGalleryImage(getTakePhoto());
                        }
                        dialog.dismiss();
                    }
                })
                .create(mCurrentDialogStyle).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands every result to TakePhoto so it can finish a capture or pick and call the matching
        // take callback.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        System.out.println("Fail:" + msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        showImg(result.getImage());
    }

    /**
     * Shows the preview from the compressed file with Glide. It then clears both start flags and
     * morphs the button back over 300 ms, so a new image can be scored.
     */
    private void showImg(TImage image) {
        Glide.with(ScoreActivity.this).load(new File(image.getCompressPath())).into(headImage);
        isFaceImageReady =false;
        startPressed=false;
        morphToSquare(buttonStart,300);

        try (FileInputStream in = new FileInputStream(image.getCompressPath())) {
            // The bitmap is decoded after the preview is shown; the face counts as ready only once
            // it decodes.
            faceBitmap= BitmapFactory.decodeStream(in);
            isFaceImageReady = faceBitmap != null;
        }catch (Exception e){
            FaceSwapActivity.showToast(ScoreActivity.this,3,"Invalid image, try again");
        }
    }

    ImageDownload.ImageLoader imageLoader = new ImageDownload.ImageLoader() {
        @Override
        public void onImage(String path, Bitmap bitmap) {
            System.out.println("图片加载成功");
        }
    };

    /**
     * what 0 means failure and carries the text to toast under the "imagebase64" key; what 1
     * carries the result string under that same key. Both close the wait dialog. Success also
     * clears isFaceImageReady, so START needs a new image.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle data;
            switch (msg.what){
                case 0:
                    mydialog.dismiss();
                    FaceSwapActivity.showToast(ScoreActivity.this,3, msg.getData().getString("imagebase64"));
                    break;
                case 1:
                    usedTimesCount++;
                    isFaceImageReady=false;
                    mydialog.dismiss();
                    data = msg.getData();
                    showScoreDialog(data.getString("imagebase64"));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void showScoreDialog(String response){
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display dis = windowManager.getDefaultDisplay();
        int layoutwidth = dis.getWidth();

        int predictAge;
        int beautyScore;
        String predictGender;

        // Needs at least four comma-separated fields. Fewer throw ArrayIndexOutOfBoundsException,
        // and a non-numeric third or fourth field throws NumberFormatException in parseFloat.
        String[] resultArray=response.split(",");
        // fields: gender, age, then two values averaged into the beauty score
        if(resultArray[0].equals("Female")){
            // Any first field other than exactly "Female" is reported as Male.
            predictGender="Female";
        }else{
            predictGender="Male";
        }
        // Each value is truncated to an int before averaging, then 5 is added. "72.6" and "80.1"
        // give (72 + 80) / 2 + 5 = 81. "98" and "99" give 197 / 2 = 98, plus 5 = 103, which is
        // capped to 100 below.
        beautyScore=((int) Float.parseFloat(resultArray[2]) + (int) Float.parseFloat(resultArray[3]))/2+5;

        if(beautyScore>=100){
            beautyScore=100;
        }
        String message;
        message="Prediction Sex: "+predictGender+"\nPrediction Age: "+resultArray[1]+"\nBeauty Score: "+beautyScore;

        ScoreDialog scoreDialog = new ScoreDialog.Builder(ScoreActivity.this)
                .setTitle("Grading Result")
                .setMessage(message)
                .setIcon(faceBitmap)
                .setButton("OK", v -> {
                    Toast.makeText(ScoreActivity.this, "OK Clicked.", Toast.LENGTH_SHORT).show();
                })
                .create();
        scoreDialog.show();
        // The width is three quarters of the display, divided first: 1080 px gives 1080 / 4 * 3 =
        // 810. It is set after show, once the dialog window is laid out.
        scoreDialog.getWindow().setLayout(layoutwidth/4*3,ViewGroup.LayoutParams.WRAP_CONTENT);
        scoreDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }
}
