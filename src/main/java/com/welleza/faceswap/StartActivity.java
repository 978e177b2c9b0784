/*
 * Runs the app's start screen: three buttons open FaceSwapActivity in "merge" or "group" mode or
 * ScoreActivity, and each press counts toward possibly showing an interstitial ad when the child
 * activity returns. Ads are hidden or loaded depending on the "removeAd" value in the "coins"
 * preferences. On creation it starts an update check and a server image-dataset check whose
 * replies arrive in the handler. Update replies may show a version dialog. Dataset replies are
 * compared with the "imageUrlCache" preferences, and only file names not seen before are
 * downloaded. The back key and the update flow both end in finish().
 */
package com.welleza.faceswap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.lzy.okgo.OkGo;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.welleza.faceswap.util.HttpRequest;
import com.welleza.faceswap.util.ImageDownload;

import java.util.ArrayList;
import java.util.Random;

public class StartActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private TextView textviewCard;
    private FloatingActionButton fabFaceSwap;
    private FloatingActionButton fabFaceScore;
    private FloatingActionButton fabGroupPhoto;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    /**
     * Cache of server image lists: each key maps to the comma-separated file names last stored for
     * it, read and written by getNewImageUrls.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Holds the "removeAd" flag; "yes" hides the banner and skips creating the interstitial.
     */
    private SharedPreferences sharedPreferencesCoin;

    private Bitmap tempBm;
    private ImageDownload imageDownload;
    /**
     * Editor for sharedPreferences, reused for every commit in getNewImageUrls.
     */
    private SharedPreferences.Editor myeditor;
    /**
     * Fourth '#' field of the update reply; set in handleMessage before showUpdateDialog reads it.
     */
    private String forceUpdate;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        setContentView(R.layout.activity_start);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        mAdView = this.findViewById(R.id.adView);
        sharedPreferences = this.getSharedPreferences("imageUrlCache",
                Context.MODE_PRIVATE);
        sharedPreferencesCoin = this.getSharedPreferences("coins",
                Context.MODE_PRIVATE);
        myeditor = sharedPreferences.edit();

        // OkGo must be initialised with the application before any request is made through it, so
        // this comes before the checks below.
        OkGo.getInstance().init(this.getApplication());
        // Each check is preceded by building an HttpRequest with this activity's handler, whose
        // cases 2 and 3 handle the replies.
        new HttpRequest(handler);
        HttpRequest.checkUpdate();

        new HttpRequest(handler);
        HttpRequest.checkServeImageDataset();

        imageDownload = new ImageDownload(StartActivity.this);

        // Only the exact value "yes" removes ads; any other value, including the default "no",
        // loads the banner and creates mInterstitialAd.
        if(sharedPreferencesCoin.getString("removeAd","no").equals("yes")){
            mAdView.setVisibility(View.GONE);
        }else {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                }
                @Override
                public void onAdFailedToLoad(int i){

                }
            });

            // mInterstitialAd stays null when ads are removed; onActivityResult only touches it
            // after checking the same flag is "no".
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Load the next interstitial once this one is closed.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        }

        toolbar = findViewById(R.id.toolbar);

        textviewCard = findViewById(R.id.textview_card);
        fabFaceSwap = findViewById(R.id.fab_faceswap);
        fabFaceScore = findViewById(R.id.fab_facescore);
        fabGroupPhoto  = findViewById(R.id.fab_aboutApp);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("FACE MAGIC");

        fabFaceSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts button presses; onActivityResult offers an interstitial only after this
                // exceeds 3.
                invokeAdTimes = invokeAdTimes+1;

                Intent intent = new Intent(StartActivity.this,FaceSwapActivity.class);
                // FaceSwapActivity reads the "mode" extra. "merge" is used here and "group" for
                // the group photo button.
                intent.putExtra("mode", "merge");
                // Request code 1 sends the return through the ad branch of onActivityResult, since
                // only code 2 finishes the activity.
                startActivityForResult(intent,1);
            }
        });

        fabFaceScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeAdTimes = invokeAdTimes+1;

                Intent intent = new Intent(StartActivity.this,ScoreActivity.class);
                startActivityForResult(intent,1);
            }
        });

        fabGroupPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeAdTimes = invokeAdTimes+1;

                Intent intent = new Intent(StartActivity.this,FaceSwapActivity.class);
                intent.putExtra("mode", "group");
                startActivityForResult(intent,1);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_offers) {
            Intent intent = new Intent(this,CoinsActivity.class);
            // Started without a result, so returning from CoinsActivity never reaches
            // onActivityResult.
            startActivity(intent);

            return true;
        }
        if (id == R.id.action_about) {
            showAboutDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the activity is left only through the exit dialog's OK action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dialog theme shared by the exit, about and update dialogs.
     */
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;

    private void showExitDialog() {
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle("EXIT")
                .setMessage("Do you want to exit？")
                .addAction("Cancel", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0, "OK", QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .create(mCurrentDialogStyle).show();
    }

    private void showAboutDialog() {
        String versionText = "FaceMagic v1.0.4";
        // Any stored value other than "no" gets the "(No Ad)" suffix in the title.
        if(sharedPreferencesCoin.getString("removeAd","no").equals("no")){
            versionText = "FaceMagic v1.0.4";
        }else {
            versionText = "FaceMagic v1.0.4" + "(No Ad)";
        }
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle(versionText)
                .setMessage("FaceMagic is based on artificial intelligence algorithm to process the face image.\nYou can enjoy the fun of AI. More interesting functions will be updated constantly!")
                .addAction(0, "OK", QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .create(mCurrentDialogStyle).show();
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent intent) {

        // Code 2 comes from the update dialog's ACTION_VIEW intent, so returning from the update
        // link closes this screen.
        if (requestCode == 2){
            this.finish();
        }else {
            if(sharedPreferencesCoin.getString("removeAd","no").equals("no")){
                if (mInterstitialAd.isLoaded()) {
                    // Example: the 4th button press makes invokeAdTimes 4; that return and the
                    // next two only raise AdSteps to 3, and from the 7th return each eligible
                    // return has a 50% chance of showing the ad.
                    if(invokeAdTimes > 3) {
                        if (AdSteps <= 2) {
                            AdSteps++;
                        } else {
                            // nextInt(20) gives 0 to 19, and half of these are even, so isShowAd
                            // is 0 half the time; if the ad is not shown, AdSteps stays at 3 and
                            // the next eligible return tries again.
                            int isShowAd = new Random().nextInt(20) % 2;
                            if (isShowAd == 0) {
                                mInterstitialAd.show();
                                // Restarting AdSteps means at least three more eligible returns
                                // pass before the next random chance.
                                AdSteps = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both counters live only in memory and start again from zero when the activity is recreated.
     */
    private int invokeAdTimes = 0;
    private int AdSteps = 0;

    // update check (2) and server image dataset (3)
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2:
                    System.out.println("update: " + msg.getData().getString("imagebase64"));
                    // The reply must hold at least four '#'-separated fields: version, download
                    // URL, details text and force flag; for example "2.0#u#notes#yes" gives
                    // serverVersion "2.0" and forceUpdate "yes".
                    String[] versionString = msg.getData().getString("imagebase64").split("#");
                    String serverVersion = versionString[0];
                    String serverDownloadUrl = versionString[1];
                    String updateDetails = versionString[2];
                    forceUpdate = versionString[3];
                    // Any server version that differs from the built-in APP_VERSION counts as
                    // an update, including an older one.
                    if (!serverVersion.equals(MainActivity.APP_VERSION)) {
                        showUpdateDialog(updateDetails,serverDownloadUrl);
                    }
                    break;
                case 3:
                    // The reply has one "key:name1,name2" entry per line, as parsed by
                    // getNewImageUrls.
                    String urls = msg.getData().getString("imagebase64");
                    ArrayList<String> fileNames = getNewImageUrls(urls);
                    if(fileNames.size()>0){
                        for (int i=0;i<fileNames.size();i++){
                            String url = fileNames.get(i);
                            // Each "key/name" entry from getNewImageUrls becomes a full URL under
                            // the server's "FaceMagic/" path.
                            url = HttpRequest.server()+"FaceMagic/"+url;
                            // The callback given to loadBitmap is empty, and tempBm keeps only the
                            // value returned by the last call.
                            tempBm = imageDownload.loadBitmap(url, imageLoader);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Called after the switch, for every message, whatever its code.
            super.handleMessage(msg);
        }
    };

    ImageDownload.ImageLoader imageLoader = new ImageDownload.ImageLoader() {
        public void onImage(String imageUrl, Bitmap bitmap) {
        }
    };

    private void showUpdateDialog(String updateDetails, final String updateUrl) {
        // Relies on forceUpdate having been set by handler case 2 just before this call.
        final boolean isForceUpdate = forceUpdate.equals("yes");

        QMUIDialog qmuiDialog = new QMUIDialog.MessageDialogBuilder(this)
                .setTitle("New Version")
                .setMessage(updateDetails)
                .addAction("Update", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(updateUrl));
                        // Request code 2 makes onActivityResult finish this activity when the user
                        // comes back from the link.
                        startActivityForResult(intent, 2);
                    }
                })
                .addAction(0, "Cancel", QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        // With a forced update, declining closes the screen; otherwise the user
                        // simply continues.
                        if(isForceUpdate){
                            finish();
                        }
                    }
                })
                .create(mCurrentDialogStyle);
        // Not cancelable, so back or an outside touch cannot dismiss it; the user must pick Update
        // or Cancel.
        qmuiDialog.setCancelable(false);
        qmuiDialog.show();
    }

    //get new image urls
    private ArrayList<String> getNewImageUrls(String urls){
        ArrayList<String> allNewUrls = new ArrayList<String>();
        String k;
        String v;
        // Each line is one dataset key with its file names; the return value lists "key/name"
        // entries for names not yet cached.
        String[] serverDataset = urls.split("\n");
        for(int i=0;i<serverDataset.length;i++){
            // A line without ':' and names after it, such as the one line of an empty dataset, is
            // skipped.
            if (serverDataset[i].split(":").length < 2) {
                continue;
            }
            // Only the first two ':' parts are used; text after a second ':' is ignored.
            k = serverDataset[i].split(":")[0];
            v = serverDataset[i].split(":")[1];
            // The string "null" is the missing-key default, so a key whose stored value is
            // literally "null" is also treated as new.
            String localFileNames = sharedPreferences.getString(k,"null");
            if(localFileNames.equals("null")){
                // First sighting of a key: its whole list is stored and every name is returned,
                // e.g. "cats:a,b" yields "cats/a" and "cats/b".
                myeditor.putString(k,v);
                myeditor.commit();
                String[] newFileNames = v.split(",");
                for(int j=0;j<newFileNames.length;j++){
                    allNewUrls.add(k+"/"+newFileNames[j]);
                }
            }else{
                // Removes the cached list from the server list; for cached "a,b" and server
                // "a,b,c" this leaves ",c", and the leading comma is then dropped to give "c".
                String newNames = v.replace(localFileNames,"");
                // An empty result means the server list matches the cache, so nothing is stored or
                // returned for this key.
                if(!newNames.equals("")){
                    newNames = newNames.substring(1);
                    // The full server list replaces the cached one, so the next reply with the
                    // same list yields no new names.
                    myeditor.putString(k,v);
                    myeditor.commit();
                    String[] newFileNames = newNames.split(",");
                    for(int j=0;j<newFileNames.length;j++){
                        allNewUrls.add(k+"/"+newFileNames[j]);
                    }
                }
            }
        }
        return allNewUrls;
    }

    //==============test new style dialog================
    private void showAboutDialogNew() {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Screen width in pixels, used below to size the dialog.
        int screenWidth = windowManager.getDefaultDisplay().getWidth();

        ScoreDialog alertDialog = new ScoreDialog.Builder(this)
                .setTitle("FaceMagic")
                .setMessage("FaceMagic is based on artificial intelligence algorithm to process the face, achieve various interesting effects, let you experience the fun of AI. More interesting functions will be updated constantly!")
                .setIcon(R.drawable.logo)
                .setButton("OK", view -> {
                    Toast.makeText(StartActivity.this,"OK Clicked.",Toast.LENGTH_SHORT).show();
                })
                .create();
        alertDialog.show();
        // Dividing before multiplying keeps integer math: a 1080-pixel width gives 1080/4*3 = 810,
        // and so does 1081.
        alertDialog.getWindow().setLayout(screenWidth/4*3, WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets only ScoreDialog's own layout show around its
        // content.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

}
