package calbetor.chen.travelrecording;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;

import org.litepal.LitePal;
import org.litepal.LitePalDB;

/**
 * Shows one photo full size and lets the user delete or share it.
 */
public class SinglePhoto extends AppCompatActivity {

    private ScaleImage singlePhotoScale;
    private Button btn_back;
    private Button btn_deletePhoto;
    private Button btn_share;
    private EditText edittext_share_content;
    private String photoName;
    private String photoPath;

    private String restorePhotoName;
    private String restorePhotoPath;

    private String confirm_deletePhoto = "";
    private String restoreStatus = "no";

    private LitePalDB currentDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //check is this a restart activity event, if yes, restore it's value
        if(savedInstanceState != null){ //this means we kill before restart
            restorePhotoName = savedInstanceState.getString("photoName");
            restorePhotoPath = savedInstanceState.getString("photoPath");
            //set restore flag to true, means we restore from recreate event
            restoreStatus = "yes";
        }

        setContentView(R.layout.activity_single_photo);  //set screen to correct content view
        processView();

        initialDataFromShowPhoto();

        processController();  //get database and set on click lister for all buttons
    }

    private void processView(){
        singlePhotoScale = findViewById(R.id.scale_img_photo);
        btn_back = findViewById(R.id.btn_back);
        btn_deletePhoto = findViewById(R.id.btn_deletePhoto);
        btn_share = findViewById(R.id.btn_share);
        edittext_share_content = findViewById(R.id.edittext_share_content);

    }

    private void processController(){
        //use database by setting the current configure file
        currentDatabase = Map.currentDatabase;
        // Switches the global LitePal database to the one Map is using, so later updates go there.
        LitePal.use(currentDatabase);

        //behavior for back button
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); //nothing changed here, so should do nothing
            }
        });

        //onclick listener for delete single photo button
        btn_deletePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //generate popup confirm dialog
                AlertDialog.Builder dialog = new AlertDialog.Builder(SinglePhoto.this,android.R.style.Theme_Dialog);
                dialog.setTitle(R.string.da_closeAPP_confirm).setMessage(R.string.da_delete_photo_message)
                        .setPositiveButton(R.string.da_ok, new DialogInterface.OnClickListener() { //behavior when click positive button
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        confirm_deletePhoto = "yes";
                                        // Deletes the photo this screen shows, whose name and path
                                        // are restored after a restart.
                                        Input.deletePhoto(confirm_deletePhoto,new Photo(photoName,photoPath));  //delete photo file
                                        // Writes the current picture count from the Input screen
                                        // to every row with the same site number.
                                        updateDatabase();  //update picture number after delete
                                        Intent returnCache = new Intent();
                                        returnCache.putExtra("delete_confirm",confirm_deletePhoto);
                                        // ShowPhoto removes the list row only when it gets
                                        // RESULT_OK with "yes".
                                        setResult(RESULT_OK,returnCache);  //pass the result to photo list
                                        finish();
                                    }
                                }).setNegativeButton(R.string.da_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //do nothing
                                    }
                                })
                        .show();
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //share button
                String shareTitle ="From Android App:Travel Record";
                String shareContent = edittext_share_content.getText().toString();
                File shareFile = new File(photoPath);

                Uri intentUri;
                // From API 24, file URIs cannot be passed to other apps, so a content URI from the
                // FileProvider is used; the authority must match the declared provider.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intentUri = FileProvider.getUriForFile(SinglePhoto.this,
                            "calbetor.chen.travelrecording.fileprovider",
                            shareFile);

                }else{
                    intentUri = Uri.fromFile(shareFile);
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,shareTitle);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);//分享的内容
                shareIntent.putExtra(Intent.EXTRA_STREAM, intentUri);//分享的图片
                shareIntent.setType("image/*");//分享内容的类型
                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.singlePhoto_shareTo)));
            }
        });
    }
    private void initialDataFromShowPhoto(){
        //first check is this a restore activity or not
        if(restoreStatus.equals("no")) {
            //read the photo message from photo list input
            Intent intent = getIntent();
            photoName = intent.getStringExtra("photoName");
            photoPath = intent.getStringExtra("photoPath");
        }else if(restoreStatus.equals("yes")) {  //this is the restore event
            photoName = restorePhotoName;
            photoPath = restorePhotoPath;
            restoreStatus = "no"; //finish the restore step, reset restore flag
        }

        //transform photo path into bitmap
        BitmapFactory.Options opts = new BitmapFactory.Options();//resize the picture
        // Halves width and height, using a quarter of the memory of a full decode.
        opts.inSampleSize = 2;  //resize the photo to avoid memory shortage, # is the number that width and hight need to divide the same factor
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, opts);

        int degree = PhotoAdapter.getBitmapDegree(photoPath);
        // Rotation happens after sampling so the copy made is the smaller one.
        bitmap = PhotoAdapter.rotateBitmapByDegree(bitmap,degree);
        singlePhotoScale.setmBitmap(bitmap);
        singlePhotoScale.build_image();  //put bitmap to scaling image layout position
    }

    private void updateDatabase(){
        //update new photo number to database
        InvPt tmpPoint = new InvPt();
        tmpPoint.setPicture(String.valueOf(Input.pictureNo.getText()));
        // updateAll changes only the columns set on tmpPoint, here the picture field.
        tmpPoint.updateAll("siteNo = ?",Input.siteNo.getText().toString());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //save the state of photo and database when rotate from landscape to portrait
        outState.putString("photoName",photoName);
        outState.putString("photoPath",photoPath);

    }
}
