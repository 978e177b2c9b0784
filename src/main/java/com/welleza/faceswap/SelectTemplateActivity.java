/*
 * Lets the user pick a face template from a horizontal card carousel and returns the pick to the
 * calling activity. onCreate turns comma-separated file names cached in preferences into absolute
 * image URLs: one list in group mode, or six category lists otherwise. Six switch icons act as a
 * single-choice tab bar that swaps the carousel data along with nameImageList and currentType,
 * which the selection handler reads. A card tap reaches the handler, which derives a coin price
 * from the file name, checks the stored balance, and either finishes with result code 1 or shows a
 * toast. When scrolling settles, the background refresh is debounced.
 */
package com.welleza.faceswap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.zagum.switchicon.SwitchIconView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.welleza.faceswap.util.BlurBitmapUtils;
import com.welleza.faceswap.util.HttpRequest;
import com.welleza.faceswap.util.ImageDownload;
import com.welleza.faceswap.util.ViewSwitchUtils;
import com.view.jameson.library.CardScaleHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectTemplateActivity extends AppCompatActivity {

  private TextView textview_topSum, textview_bottomIndex;
  private LinearLayout cateLayout;
  private ImageView mBlurView;
  private RecyclerView mRecyclerView;
  private CardScaleHelper mCardScaleHelper = null;
  private Runnable mBlurRunnable;
  /**
   * The last card position a background refresh ran for; -1 makes the first settled scroll always
   * refresh.
   */
  private int mLastPos = -1;
  private int pic_sum = 0;
  /**
   * Holds the fashion URLs, or the group URLs in group mode; it also seeds the carousel in init.
   */
  private ArrayList<String> imageList = new ArrayList<>();
  private ArrayList<String> imageListSports = new ArrayList<>();
  private ArrayList<String> imageListFunny = new ArrayList<>();
  private ArrayList<String> imageListCosplay = new ArrayList<>();
  private ArrayList<String> imageListAsian = new ArrayList<>();
  private ArrayList<String> imageListYoung = new ArrayList<>();
  /**
   * The list whose entry at the tapped position is returned as imagePath; each switch sets it to
   * the same list it loads into the carousel.
   */
  private ArrayList<String> nameImageList = new ArrayList<>();
  private SwitchIconView switchFashion, switchSports, switchFunny, switchCosplay, switchAsian, switchYoung;
  private SharedPreferences sharedPreferences, sharedPreferencesCoin;
  private SharedPreferences.Editor myeditor;

  private QMUITipDialog tipDialog;

  private int currentPos=0;
  private String mode = "";
  /**
   * Chooses which list the handler reads for the price; it must stay in step with nameImageList so
   * both lookups index the same list.
   */
  private String currentType;
  private ImageDownload imageDownload;
  private Bitmap tempBitmap;

  /**
   * Receives selections on the main thread; the card adapter is given this handler, and message 1
   * carries the tapped index under "position".
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case -1:
          break;
        case 1:
          int position = msg.getData().getInt("position");

          ArrayList<String> imageListTemp = new ArrayList<String>();
          if(currentType.equals("group") || currentType.equals("fashion")){
            imageListTemp = imageList;
          }
          if(currentType.equals("sports")){
            imageListTemp = imageListSports;
          }
          if(currentType.equals("funny")){
            imageListTemp = imageListFunny;
          }
          if(currentType.equals("cosplay")){
            imageListTemp = imageListCosplay;
          }
          if(currentType.equals("asian")){
            imageListTemp = imageListAsian;
          }
          if(currentType.equals("young")){
            imageListTemp = imageListYoung;
          }
          // The price comes from the file name after the last slash. For ".../fashion/abc_20.jpg",
          // dropping ".jpg" and splitting on "_" gives "20". A name with no underscore stays
          // "Free".
          String picNameCost = imageListTemp.get(position).substring(imageListTemp.get(position).lastIndexOf("/") + 1 );
          String costCoins = "Free";
          if(picNameCost.contains("_")){
            costCoins = picNameCost.replace(".jpg","").split("_")[1];
          }

          if(costCoins.equals("Free")){
            Intent i = new Intent();
            i.putExtra("imagePath",nameImageList.get(position));
            i.putExtra("imagePosition",position);
            // Free templates finish right away with result code 1, passing back the URL and index
            // but no "price" extra.
            setResult(1,i);
            finish();
          }
          else{
            int costCoinsNum = Integer.parseInt(costCoins);
            int coinsNum = sharedPreferencesCoin.getInt("coinsNum",0);
            // The stored balance is only compared here, not changed; with 50 coins and a price of
            // 20 the check passes and the price goes back to the caller. A balance below the price
            // keeps the activity open and shows a toast.
            if(coinsNum-costCoinsNum>=0){
              Intent i = new Intent();
              i.putExtra("imagePath",nameImageList.get(position));
              i.putExtra("imagePosition",position);
              i.putExtra("price",costCoinsNum);
              setResult(1,i);
              finish();
            }
            else{
              FaceSwapActivity.showToast(SelectTemplateActivity.this,3,"coins not enough");
            }
          }
          break;
      }
      super.handleMessage(msg);
    }
  };

  private List<String> mList = new ArrayList<>();


  ImageDownload.ImageLoader imageLoader = new ImageDownload.ImageLoader() {

    @Override
    public void onImage(String url, Bitmap bitmap) {
      System.out.println("图片缓存成功");
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_template);
    cateLayout = findViewById(R.id.categoryLayout);
    // The "imageUrlCache" preferences hold, per category key, a comma-separated list of template
    // file names.
    sharedPreferences = getSharedPreferences("imageUrlCache", Context.MODE_PRIVATE);
    sharedPreferencesCoin = getSharedPreferences("coins", Context.MODE_PRIVATE);
    myeditor = sharedPreferencesCoin.edit();

    imageDownload = new ImageDownload(this);

    Intent t = getIntent();
    currentPos = t.getIntExtra("currentPosition",0);
    // mode is read with no default, so callers must always supply the "mode" extra.
    mode = t.getStringExtra("mode");

    if(mode.equals("group")){
      String itemUrl = sharedPreferences.getString("group", "null");
      // With no stored value, the default string "null" splits into a single entry, so the list
      // gets one URL ending in "null" rather than staying empty.
      String list[]  = itemUrl.split(",");
      for(int i=0;i<list.length;i++){
        String artImageUrl = HttpRequest.server() + "FaceMagic/group/" + list[i];
        imageList.add(artImageUrl);
      }
      // In group mode the category bar is hidden, so the switches cannot be tapped and currentType
      // stays "group".
      cateLayout.setVisibility(View.INVISIBLE);
      currentType="group";
    }
    else{
      String itemUrlFashion = sharedPreferences.getString("fashion", "null");
      String listFashion[] = itemUrlFashion.split(",");
      for(int i=0;i<listFashion.length;i++){
        String artImageUrl = HttpRequest.server() + "FaceMagic/fashion/" + listFashion[i];
        imageList.add(artImageUrl);
      }

      String itemUrlSports = sharedPreferences.getString("sports", "null");
      String listSports[] = itemUrlSports.split(",");
      for(int i=0;i<listSports.length;i++){
        String artImageUrl = HttpRequest.server() + "FaceMagic/sports/" + listSports[i];
        imageListSports.add(artImageUrl);
      }

      String itemUrlfunny = sharedPreferences.getString("funny", "null");
      String listfunny[] = itemUrlfunny.split(",");
      for(int i=0;i<listfunny.length;i++){
        String artImageUrl = HttpRequest.server() + "FaceMagic/funny/" + listfunny[i];
        imageListFunny.add(artImageUrl);
      }

      String itemUrlCosplay = sharedPreferences.getString("cosplay", "null");
      String listCosplay[] = itemUrlCosplay.split(",");
      for(int i=0;i<listCosplay.length;i++){
        String artImageUrl = HttpRequest.server() + "FaceMagic/cosplay/" + listCosplay[i];
        imageListCosplay.add(artImageUrl);
      }

      String itemUrlAsian = sharedPreferences.getString("asian", "null");
      String listAsian[] = itemUrlAsian.split(",");
      for(int i=0;i<listAsian.length;i++){
        String artImageUrl = HttpRequest.server() + "FaceMagic/asian/" + listAsian[i];
        imageListAsian.add(artImageUrl);
      }

      String itemUrlYoung = sharedPreferences.getString("young", "null");
      String listYoung[] = itemUrlYoung.split(",");
      for(int i=0;i<listYoung.length;i++){
        String artImageUrl = HttpRequest.server() + "FaceMagic/young/" + listYoung[i];
        imageListYoung.add(artImageUrl);
      }

      // Fashion is the first category shown, matching the switch enabled just below.
      currentType="fashion";
    }
    // This assigns the reference, not a copy, so nameImageList and imageList are the same list
    // object until a switch is tapped.
    nameImageList = imageList;

    textview_bottomIndex = findViewById(R.id.textview_bottomIndex);
    switchFashion = findViewById(R.id.switchIconFashion);
    switchSports = findViewById(R.id.switchIconFashion1);
    switchFunny = findViewById(R.id.switchIconFashion2);
    switchCosplay = findViewById(R.id.switchIconFashion3);
    switchAsian = findViewById(R.id.switchIconFashion4);
    switchYoung = findViewById(R.id.switchIconFashion5);

    switchFashion.switchState(true);

    switchFashion.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {

        // Tapping the switch that is already active does nothing, so the carousel is not rebuilt
        // for a category already shown.
        if (!switchFashion.isIconEnabled()) {

          switchFashion.switchState(true);
          switchSports.setIconEnabled(false, true);
          switchFunny.setIconEnabled(false, true);
          switchCosplay.setIconEnabled(false, true);
          switchAsian.setIconEnabled(false, true);
          switchYoung.setIconEnabled(false, true);
          // The carousel data is swapped before nameImageList and currentType change; all three
          // must point at the same category before the next card tap.
          changeDataList(imageList);
          nameImageList = imageList;
          currentType = "fashion";
          showDig("Loading [Fashion]");
          // mBlurView is assigned in init at the end of onCreate, before any tap can arrive, so
          // posting on it here is valid. The delay keeps the loading tip up for three seconds
          // whatever the load time.
          mBlurView.postDelayed(new Runnable() {
            @Override
            public void run() {
              tipDialog.dismiss();
            }
          },3000);
        }
      }
    });

    switchSports.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {

        if (!switchSports.isIconEnabled()) {

          switchSports.switchState(true);
          switchFashion.setIconEnabled(false, true);
          switchFunny.setIconEnabled(false, true);
          switchCosplay.setIconEnabled(false, true);
          switchAsian.setIconEnabled(false, true);
          switchYoung.setIconEnabled(false, true);
          changeDataList(imageListSports);
          nameImageList = imageListSports;
          currentType = "sports";
          showDig("Loading [Sports]");
          mBlurView.postDelayed(new Runnable() {
            @Override
            public void run() {
              tipDialog.dismiss();
            }
          },3000);
        }
      }
    });

    switchFunny.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {

        if (!switchFunny.isIconEnabled()) {

          switchFunny.switchState(true);
          switchSports.setIconEnabled(false, true);
          switchFashion.setIconEnabled(false, true);
          switchCosplay.setIconEnabled(false, true);
          switchAsian.setIconEnabled(false, true);
          switchYoung.setIconEnabled(false, true);
          changeDataList(imageListFunny);
          nameImageList = imageListFunny;
          currentType = "funny";
          showDig("Loading [Funny]");
          mBlurView.postDelayed(new Runnable() {
            @Override
            public void run() {
              tipDialog.dismiss();
            }
          },3000);
        }
      }
    });

    switchCosplay.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {

        if (!switchCosplay.isIconEnabled()) {

          switchCosplay.switchState(true);
          switchSports.setIconEnabled(false, true);
          switchFunny.setIconEnabled(false, true);
          switchFashion.setIconEnabled(false, true);
          switchAsian.setIconEnabled(false, true);
          switchYoung.setIconEnabled(false, true);
          changeDataList(imageListCosplay);
          nameImageList = imageListCosplay;
          currentType = "cosplay";
          showDig("Loading [Cosplay]");
          mBlurView.postDelayed(new Runnable() {
            @Override
            public void run() {
              tipDialog.dismiss();
            }
          },3000);
        }
      }
    });

    switchAsian.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {

        if (!switchAsian.isIconEnabled()) {

          switchAsian.switchState(true);
          switchSports.setIconEnabled(false, true);
          switchFunny.setIconEnabled(false, true);
          switchCosplay.setIconEnabled(false, true);
          switchFashion.setIconEnabled(false, true);
          switchYoung.setIconEnabled(false, true);
          changeDataList(imageListAsian);
          nameImageList = imageListAsian;
          currentType = "asian";
          showDig("Loading [Asian]");
          mBlurView.postDelayed(new Runnable() {
            @Override
            public void run() {
              tipDialog.dismiss();
            }
          },3000);
        }
      }
    });

    switchYoung.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {

        if (!switchYoung.isIconEnabled()) {

          switchYoung.switchState(true);
          switchSports.setIconEnabled(false, true);
          switchFunny.setIconEnabled(false, true);
          switchCosplay.setIconEnabled(false, true);
          switchAsian.setIconEnabled(false, true);
          switchFashion.setIconEnabled(false, true);
          changeDataList(imageListYoung);
          nameImageList = imageListYoung;
          currentType = "young";
          showDig("Loading [Young]");
          mBlurView.postDelayed(new Runnable() {
            @Override
            public void run() {
              tipDialog.dismiss();
            }
          },3000);
        }
      }
    });

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      View decorView = getWindow().getDecorView();
      decorView.setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    final Button testButton = findViewById(R.id.testButton);
    testButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

      }
    });
    // Must run after the lists are filled, because it copies imageList into the carousel data and
    // sizes pic_sum from it.
    init();
  }

  private void init() {
    for(int i=0;i<imageList.size();i++){
      // mList is filled with the entries rather than aliased, so clearing it later in
      // changeDataList leaves imageList intact.
      mList.add(imageList.get(i));
    }
    pic_sum = imageList.size();

    mRecyclerView = findViewById(R.id.recyclerView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    mRecyclerView.setLayoutManager(layoutManager);
    mRecyclerView.setAdapter(new CardAdapter(mList,handler,this));

    mCardScaleHelper = new CardScaleHelper();
    mCardScaleHelper.setCurrentItemPos(0);
    // The helper tracks the centred card; notifyBackgroundChange reads its current position.
    mCardScaleHelper.attachToRecyclerView(mRecyclerView);

    initBlurBackground();
  }

  private void initBlurBackground() {
    mBlurView = findViewById(R.id.blurView);
    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The background is refreshed only when a scroll comes to rest, not on every scrolled
        // frame.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          notifyBackgroundChange();
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }
    });
    Bitmap bitmap = BitmapFactory.decodeResource(SelectTemplateActivity.this.getResources(), R.drawable.basic_14);
    // The first background is the bundled drawable blurred with radius 15, before any card has
    // been scrolled to.
    ViewSwitchUtils.startSwitchBackgroundAnim(mBlurView, BlurBitmapUtils.getBlurBitmap(mBlurView.getContext(), bitmap, 15));
  }

  private void notifyBackgroundChange() {
    // Repeated idle events on the same card return early, so the image is not fetched again.
    if (mLastPos == mCardScaleHelper.getCurrentItemPos()) return;
    mLastPos = mCardScaleHelper.getCurrentItemPos();
      try {
        System.out.println("URL: "+mList.get(mCardScaleHelper.getCurrentItemPos()));
        // The current card's URL is passed to the downloader with imageLoader as its callback. Any
        // exception is only logged, so a failed fetch still goes on to the background update.
        tempBitmap = imageDownload.loadBitmap(mList.get(mCardScaleHelper.getCurrentItemPos()), imageLoader);
      }
      catch (Exception e){
        System.out.println("xxxx:"+e.toString());
      }

    // Cancelling the pending runnable before posting a new one debounces quick settles, so only
    // the last one within 300 ms runs. The runnable always blurs the bundled drawable, not the
    // fetched card image.
    mBlurView.removeCallbacks(mBlurRunnable);
    mBlurRunnable = new Runnable() {
      @Override
      public void run() {
        Bitmap bitmap = BitmapFactory.decodeResource(SelectTemplateActivity.this.getResources(), R.drawable.basic_14);
        ViewSwitchUtils.startSwitchBackgroundAnim(mBlurView, BlurBitmapUtils.getBlurBitmap(mBlurView.getContext(), bitmap, 15));
      }
    };
    mBlurView.postDelayed(mBlurRunnable, 300);
  }

  private void changeDataList(ArrayList<String> data){

    // Clearing first empties the list the old adapter still holds before a fresh copy replaces the
    // field. The new adapter then gets its own list, separate from the category list passed in.
    mList.clear();
    mList = new ArrayList<>(data);

    // swapAdapter with false lets the old views be recycled instead of removed. Resetting the
    // helper and scrolling to 0 makes every category start at its first card.
    mRecyclerView.swapAdapter(new CardAdapter(mList,handler,this), false);
    mCardScaleHelper.setCurrentItemPos(0);  //重置当前位置
    mRecyclerView.smoothScrollToPosition(0);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  private void showDig(String msg){
    // Each call builds a new loading tip and stores it in tipDialog; the delayed runnable reads
    // this field when it fires, so it dismisses whichever tip was created last.
    tipDialog = new QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(msg)
            .create();
      // It is not cancelable, so the back key cannot hide it; only the delayed dismiss closes it.
      tipDialog.setCancelable(false);
      tipDialog.show();
  }
}
