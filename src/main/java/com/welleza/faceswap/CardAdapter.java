/*
 * A RecyclerView adapter that shows one card per image path in the given list, with the image, a
 * one-based "index/total" label and a price read from the file name. CardAdapterHelper is called
 * both when a card view is inflated and each time it is bound, so card layout stays in step with
 * the item count. Tapping a card's image sends a message carrying that card's position to the
 * Handler supplied by the caller, which decides what happens next.
 */
package com.welleza.faceswap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welleza.faceswap.util.ImageDownload;
import com.view.jameson.library.CardAdapterHelper;

import java.util.ArrayList;
import java.util.List;

class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {
    private List<String> mList = new ArrayList<>();
    private CardAdapterHelper mCardAdapterHelper = new CardAdapterHelper();
    private   Handler handler;
    private ImageDownload imageDownload;
    private Activity activity;

    public CardAdapter(List<String>list,Handler h,Activity context) {
        // The list is kept by reference, so getItemCount follows its current size.
        mList = list;
        handler = h;
        activity = context;
        imageDownload  = new ImageDownload(context);
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.view_card_item, container, false);
        mCardAdapterHelper.onCreateViewHolder(container, view);
        return new ViewHolder(view);
    }

    public static int currentPosition  = -1;
    ImageDownload.ImageLoader imageLoader = new ImageDownload.ImageLoader() {
        @Override
        public void onImage(String path, Bitmap bitmap) {
            System.out.println("图片缓存成功");
        }
    };
    @Override public void onBindViewHolder(final ViewHolder holder,final int position) {
        mCardAdapterHelper.onBindViewHolder(holder.itemView, position, getItemCount());
        String priceText = "Free";
        try{
            // The returned bitmap is shown at once; the loader callback only logs.
            Bitmap bitmap = imageDownload.loadBitmap(mList.get(position),imageLoader);
            holder.mImageView.setImageBitmap(bitmap);

            // The price is encoded in the file name after the underscore, e.g. "name_10.jpg"
            String fileName = mList.get(position).substring(mList.get(position).lastIndexOf("/")+1);
            System.out.println("fileName:"+fileName);
            if(fileName.contains("_")){
                // For "a_10.jpg" this gives "10coins". Only the second underscore-separated piece
                // is used, so "a_b_5.jpg" gives "bcoins". With no underscore the price stays
                // "Free".
                priceText  = fileName.replace(".jpg","").split("_")[1];
                priceText = priceText+"coins";
            }

        }
       catch (Exception e){

       }

        // Position is zero-based, so the first of five cards reads "1/5".
        final int currentPos = position+1;
        holder.mTextView.setText(currentPos+"/"+mList.size());
        holder.mTextViewPrice.setText(priceText);


          holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when this holder was last bound.
                sendMsg(position);
            }
        });
    }

    @Override public int getItemCount() {
        return mList.size();
    }

    /**
     * The receiving Handler must check what == 1 and read the "position" key.
     */
    private void sendMsg(int i){
        Message msg = new Message();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putInt("position",i);
        msg.setData(bundle);
        handler.sendMessage(msg);

    }

    /**
     * Looks up the three card views once per inflated card, so binding only sets their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mImageView;
        public final TextView mTextView;
        public final TextView mTextViewPrice;
        public ViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.imageView);
            mTextView = view.findViewById(R.id.textviewIndex);
            mTextViewPrice = view.findViewById(R.id.textviewPrice);
        }
    }
}
