/*
 * Supplies square grid cells for artwork candidates, and each cell shows a thumbnail and its pixel
 * size. getView decodes a thumbnail the first time a position is shown and keeps it in bitmaps, so
 * later scrolls reuse it. setItems replaces the list and resets that array. The position is stored
 * as each cell's tag, which lets ArtItemClickListener find the item and pass its file to the
 * activity's saveSelectedArt. The activity's source value decides whether thumbnails come from art
 * embedded in the file or from decoding the file as an image.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbetor.music.R;
import com.lanbetor.music.artwork.model.ArtworkImage;

import java.io.File;
import java.util.List;

public final class ArtGridAdapter extends BaseAdapter {
   private int columnWidth;
   private int cellSize;
   private Context context;
   ArtPickerActivity activity;
   /**
    * Shown whenever a thumbnail cannot be produced. It is also cached for that position, so a
    * failed item is not decoded again.
    */
   private Bitmap failedBitmap;
   private StringBuilder sizeText;
   /**
    * One options object is reused for every decode. RGB_565 stores two bytes per pixel instead of
    * four. Its inJustDecodeBounds flag is switched for each call, so it must be false again before
    * any full decode.
    */
   private BitmapFactory.Options decodeOptions;
   List items;
   /**
    * Holds the thumbnail for each position, parallel to items. A null entry means that position
    * has not been decoded yet.
    */
   Bitmap[] bitmaps;
   private String notAvailableText;

   public ArtGridAdapter(Context context, ArtPickerActivity activity) {
      this.activity = activity;
      this.context = context;
      Resources resources = context.getResources();
      this.failedBitmap = BitmapFactory.decodeResource(resources, R.drawable.pickart_failed);
      this.columnWidth = ArtworkHelper2.getPickGridColumnWidth(context);
      this.cellSize = ArtworkHelper2.getGridColumnWidthUnpadded(context);
      this.sizeText = new StringBuilder();
      this.decodeOptions = new BitmapFactory.Options();
      this.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
      this.notAvailableText = resources.getString(R.string.pickart_na);
   }

   public final void setActivity(ArtPickerActivity activity) {
      this.activity = activity;
   }

   public final void setItems(List items) {
      this.items = items;
      // A null list gives an empty array, and a new list always starts with every thumbnail
      // undecoded.
      this.bitmaps = new Bitmap[items == null?0:items.size()];
      this.notifyDataSetChanged();
   }

   public final int getCount() {
      return this.items != null?this.items.size():0;
   }

   public final Object getItem(int position) {
      return this.items != null?(ArtworkImage)this.items.get(position):null;
   }

   public final long getItemId(int position) {
      return (long)position;
   }

   public final View getView(int position, View convertView, ViewGroup parent) {
      if(this.items != null) {
         TextView sizeView;
         ImageView iconView;
         if(convertView == null) {
            // A newly inflated cell is sized to a cellSize square and gets its click listener
            // once. Recycled views keep both.
            convertView = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.art_picker_grid_item, parent, false);
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.width = this.cellSize;
            layoutParams.height = this.cellSize;
            convertView.setOnClickListener(new ArtItemClickListener(this));
            iconView = (ImageView)convertView.findViewById(R.id.icon);
            sizeView = (TextView)convertView.findViewById(R.id.line1);
            // The caption width follows the padded column width, not the unpadded cell size.
            sizeView.setWidth(this.columnWidth);
         } else {
            iconView = (ImageView)convertView.findViewById(R.id.icon);
            sizeView = (TextView)convertView.findViewById(R.id.line1);
         }

         ((ProgressBar)convertView.findViewById(R.id.progress_circle)).setVisibility(View.GONE);
         // A recycled view may have shown another position, so the tag is rewritten on every bind.
         // The click listener reads it to find the item.
         convertView.setTag(Integer.valueOf(position));
         ArtworkImage image = (ArtworkImage)this.items.get(position);
         Bitmap cached = this.bitmaps[position];
         if(cached != null) {
            iconView.setImageBitmap(cached);
         } else {
            Bitmap bitmap;
            decoded: {
               String path = image.getLocalPath();
               File file = new File(path);
               if(file.exists()) {
                  // For source values other than 25421 and 35421, the art embedded in the file is
                  // read. For those two values, the file itself is decoded as an image.
                  if(this.activity.source != 25421 && this.activity.source != 35421) {
                     byte[] bytes = EmbeddedArtLoader.getEmbeddedArt(this.context, path);
                     if(bytes == null) {
                        bitmap = null;
                        break decoded;
                     }
                     // First pass reads only the image dimensions
                     this.decodeOptions.inJustDecodeBounds = true;
                     // This bounds-only pass fills outWidth and outHeight without allocating
                     // pixels. They are stored on the item for the caption and then passed to a
                     // sampled decode that targets columnWidth in both directions.
                     BitmapFactory.decodeByteArray(bytes, 0, bytes.length, this.decodeOptions);
                     image.setWidth(this.decodeOptions.outWidth);
                     image.setHeight(this.decodeOptions.outHeight);
                     this.decodeOptions.inJustDecodeBounds = false;
                     bitmap = BitmapHelper.decodeBytesSampled(bytes, this.decodeOptions.outWidth, this.decodeOptions.outHeight, this.columnWidth, this.columnWidth, this.decodeOptions);
                     break decoded;
                  }

                  // The flag is cleared because the options object is shared with the embedded
                  // path. This path relies on width and height the item already holds, with no
                  // bounds pass.
                  this.decodeOptions.inJustDecodeBounds = false;
                  bitmap = BitmapHelper.decodeFileScaled(file, image.getWidth(), image.getHeight(), this.columnWidth, this.columnWidth, this.decodeOptions);
                  break decoded;
               }

               // A missing file leaves cached here, which is null, so the failed image is used
               // below.
               bitmap = cached;
            }

            if(bitmap == null) {
               bitmap = this.failedBitmap;
            }

            // The failed image is stored too, so this position is not retried until setItems is
            // called.
            this.bitmaps[position] = bitmap;
            iconView.setImageBitmap(bitmap);
         }

         // A zero in either dimension shows the not-available text. Otherwise, for example, 600 by
         // 400 gives "600 x 400".
         if(image.getWidth() != 0 && image.getHeight() != 0) {
            this.sizeText.delete(0, this.sizeText.length());
            this.sizeText.append(image.getWidth());
            this.sizeText.append(" x ");
            this.sizeText.append(image.getHeight());
         } else {
            this.sizeText.delete(0, this.sizeText.length());
            this.sizeText.append(this.notAvailableText);
         }

         sizeView.setText(this.sizeText.toString());
      } else {
         // With no list there is nothing to bind, so null is returned.
         convertView = null;
      }

      return convertView;
   }
}
