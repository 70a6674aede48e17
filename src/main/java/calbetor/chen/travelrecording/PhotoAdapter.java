package calbetor.chen.travelrecording;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import org.litepal.LitePalApplication;

/**
 * Lists photos with their names and images scaled down to screen width, rotated by their EXIF
 * orientation.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {

    private List<Photo> photo_items;
    private Context context;

    public PhotoAdapter(List<Photo> photo_items, Context context) {
        this.photo_items = photo_items;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        protected TextView photoName;
        protected ImageView photoImage;
        protected View rootView;

        public ViewHolder(View itemView){
            super(itemView);
            photoName = itemView.findViewById(R.id.textView_photoName);
            photoImage = itemView.findViewById(R.id.imageview_photo);
            rootView = itemView;
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.photo_items,viewGroup,false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Decoding runs on every bind, on the main thread, so each scrolled-in row reads its file
        // again.
        Photo photos = photo_items.get(i);
        viewHolder.photoName.setText(photos.getPhotoName());
        String picturePath = photos.getPhotoPath();

        //transform picture path to bitmap, first resize the picture to screen width to save the memory
        DisplayMetrics dm = LitePalApplication.getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        BitmapFactory.Options opts = new BitmapFactory.Options();//resize the picture
        // First pass reads only the size; decodeFile returns null here and allocates no pixels.
        opts.inJustDecodeBounds = true; //only read width and high
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath, opts);
        int width = opts.outWidth;//width
        //width after cut is the same as the screenwidth
        float scaleWidth = ((float) width / screenWidth);
        opts.inJustDecodeBounds = false;
        // Rounds up so the result is never wider than the screen, e.g. 4000 px wide on a 1080 px
        // screen gives 3.7, so sample size 4 and 1000 px.
        int scale = (int) Math.ceil(scaleWidth);
        // The decoder may round the sample size down to a power of two, so the result can be
        // larger than the ratio suggests.
        opts.inSampleSize = scale;  //set the width resize ratio
        bitmap = BitmapFactory.decodeFile(picturePath, opts);

        int degree = getBitmapDegree(picturePath); //get the rotate angle of picture
        bitmap = rotateBitmapByDegree(bitmap,degree); //rotate the picture according to it's angle
        viewHolder.photoImage.setImageBitmap(bitmap);
    }

    @Override
    public int getItemCount() {return photo_items.size();}

    //read the picture's rotation angle based on it's exif, if there is no angle, it will return 
    // 0, return result is in degree format
    public static int getBitmapDegree(String path) {
        int degree = 0;
        try {

            ExifInterface exifInterface = new ExifInterface(path);

            //get the picture's rotation angle
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            //transform orientation into atual rotation angle
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     *
     * rotate picture's angle to normal
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        Bitmap returnBm = null;
        // A file that cannot be decoded gives no bitmap, so there is nothing to rotate.
        if (bm == null) {return null;}

        // create new matrix to process rotation
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // create the rotated picture, keep the origin picture if memory runs out
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        if (returnBm == null) {returnBm = bm;}
        // Skipped when createBitmap returned the same object, as it does for a 0 degree rotation,
        // so the shown bitmap is never recycled.
        if (bm != returnBm) {bm.recycle();} //release source picture
        return returnBm;
    }
}
