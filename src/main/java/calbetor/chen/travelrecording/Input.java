/*
 * Shows one site record from a LitePal database chosen by project name and writes edits back to
 * it. On first launch the record and project come from the starting intent; after recreation they
 * come from the saved bundle, and either way the fields are reloaded from the database by ID.
 * setViewValueToDatabase copies the views into a fresh InvPt and updates every row with the shown
 * site number; it runs on pause, on Back, on each star tap and after each photo. The camera flow
 * numbers the next photo from the files already in Documents/TravelRecord/photo/<project>, creates
 * an empty placeholder, starts the camera and, on success, adds the photo name to the "、"-joined
 * list in pictureNo before reopening the camera. The static siteNo and pictureNo views let the
 * static deletePhoto edit the photo list without an instance.
 */
package calbetor.chen.travelrecording;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.litepal.crud.DataSupport;

public class Input extends AppCompatActivity {

    /**
     * Static, so it refers to the view of the most recently created instance; its text is the site
     * number that keys updates, deletes and photo file names.
     */
    protected static TextView siteNo;

    private TextView dateTime;
    private ImageButton imgBtn_camera,imgBtn_photo,imgBtn_star1,imgBtn_star2,imgBtn_star3,imgBtn_star4,imgBtn_star5;
    private Button btn_delete;
    private EditText edittext_expenseContent;
    private EditText edittext_expenseMoney;
    private Spinner spn_expenseCA,spn_expenseSubCa,spn_expenseCurrency;
    private ArrayAdapter<CharSequence> arrAdap_CA;
    private ArrayAdapter<CharSequence> arrAdap_traffic;
    private ArrayAdapter<CharSequence> arrAdap_accommodation;
    private ArrayAdapter<CharSequence> arrAdap_meal;
    private ArrayAdapter<CharSequence> arrAdap_entertainment;
    private ArrayAdapter<CharSequence> arrAdap_others;
    private ArrayAdapter<CharSequence> arrAdap_currency;
    private ArrayList<CharSequence> selection_CAList;
    private ArrayList<CharSequence> selection_trafficList;
    private ArrayList<CharSequence> selection_accommodationList;
    private ArrayList<CharSequence> selection_mealList;
    private ArrayList<CharSequence> selection_entertainmentList;
    private ArrayList<CharSequence> selection_othersList;
    private ArrayList<CharSequence> selection_currencyList;
    private ScrollView sv;
    /**
     * rating holds the star count as a string, "1" to "5", and is copied into the record on every
     * save.
     */
    private String projectName,rating;
    /**
     * Set by the camera button and read in onActivityResult, so they must survive between starting
     * the camera and getting its result.
     */
    String newPhotoNum,newPhotoPath;
    /**
     * Database id of the loaded record; used only to read it, while saves and deletes match on the
     * site number instead.
     */
    private int ID;
    /**
     * Stays "notYet" until the stored subcategory has been applied once; after that, a category
     * change leaves the new subcategory adapter at its own default selection.
     */
    private String subCA_initial = "notYet";
    private Uri newPhotoImageUri;
    private Double invPtFromMap_longitude,invPtFromMap_latitude;
    private String invPtFromMap_name;
    File newPhotoImage;
    /**
     * LitePal database handle for the current project; LitePal.use switches all later DataSupport
     * calls to it.
     */
    protected LitePalDB currentDatabase;
    /**
     * Holds the "、"-joined names of this site's photos (without ".jpg"); it is saved into the
     * record's picture field.
     */
    protected static TextView pictureNo;
    /**
     * Request code that tells onActivityResult the result came from the camera intent.
     */
    public static final int TAKE_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);

        // Views must be looked up before processControl attaches adapters and listeners, and both
        // must run before any record is loaded into the views.
        processViews();
        processControl();

        if (savedInstanceState == null){
            initialDataFromMap();
        }

        if (savedInstanceState != null){
            projectName = savedInstanceState.getString("projectName2");
            // On recreation the handle is rebuilt from the saved project name rather than taken
            // from Map as on first launch.
            currentDatabase = LitePalDB.fromDefault(projectName);
            LitePal.use(currentDatabase);
            ID = savedInstanceState.getInt("ID");
            // A shot the camera was taking when this screen was recreated still gets its name,
            // and its placeholder file is still removed if it is cancelled.
            newPhotoNum = savedInstanceState.getString("newPhotoNum");
            newPhotoImage = (File) savedInstanceState.getSerializable("newPhotoImage");
            // The record is read again from the database, so values written in onPause before
            // recreation come back.
            setDatabaseValueToView(ID);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here covers every exit from the foreground, including the moment the camera app
        // opens.
        setViewValueToDatabase();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Only Back is handled here: it saves and then closes. Other keys such as volume keep
        // their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            setViewValueToDatabase();
            finish();
        }
        // Returning true for Back consumes the key, so the default Back handling does not run
        // after finish().
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Binds every view field; later methods assume none of them is null.
     */
    private void processViews(){
        btn_delete  = findViewById(R.id.btn_delete);
        sv = findViewById(R.id.scroll_view);
        dateTime = findViewById(R.id.textview_dateTime);
        siteNo = findViewById(R.id.textview_siteNo);
        pictureNo = findViewById(R.id.textview_pictureNo);
        edittext_expenseContent = findViewById(R.id.edittext_expense_content);
        edittext_expenseMoney = findViewById(R.id.edittext_money);
        spn_expenseCA = findViewById(R.id.spn_expense_CA);
        spn_expenseSubCa = findViewById(R.id.spn_expense_subCA);
        spn_expenseCurrency = findViewById(R.id.spn_expense_currency);
        imgBtn_camera = findViewById(R.id.imgBtn_camera);
        imgBtn_photo = findViewById(R.id.imgBtn_photo);
        imgBtn_star1 = findViewById(R.id.imgBtn_star1);
        imgBtn_star2 = findViewById(R.id.imgBtn_star2);
        imgBtn_star3 = findViewById(R.id.imgBtn_star3);
        imgBtn_star4 = findViewById(R.id.imgBtn_star4);
        imgBtn_star5 = findViewById(R.id.imgBtn_star5);
    }

    private void processControl(){
        // Each spinner list is an ArrayList copy of a string-array resource. The order of
        // selection_expenseCA must match positions 1 to 5 in the category listener, and adapter
        // getPosition searches these lists when a stored value is restored.
        selection_CAList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.selection_expenseCA)));
        arrAdap_CA = new ArrayAdapter<>(this,R.layout.input_spinner_select,selection_CAList);
        arrAdap_CA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        selection_trafficList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.selection_traffic)));
        arrAdap_traffic = new ArrayAdapter<>(this,R.layout.input_spinner_select,selection_trafficList);
        arrAdap_traffic.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        selection_accommodationList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.selection_accommodation)));
        arrAdap_accommodation = new ArrayAdapter<>(this,R.layout.input_spinner_select,selection_accommodationList);
        arrAdap_accommodation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        selection_mealList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.selection_meal)));
        arrAdap_meal = new ArrayAdapter<>(this,R.layout.input_spinner_select,selection_mealList);
        arrAdap_meal.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        selection_entertainmentList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.selection_entertainment)));
        arrAdap_entertainment = new ArrayAdapter<>(this,R.layout.input_spinner_select,selection_entertainmentList);
        arrAdap_entertainment.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        selection_othersList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.selection_others)));
        arrAdap_others = new ArrayAdapter<>(this,R.layout.input_spinner_select,selection_othersList);
        arrAdap_others.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        selection_currencyList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.selection_expenseCurrency)));
        arrAdap_currency = new ArrayAdapter<>(this,R.layout.input_spinner_select,selection_currencyList);
        arrAdap_currency.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        // Only category and currency get fixed adapters here; the subcategory spinner gets its
        // adapter from the category listener each time the category changes.
        spn_expenseCA.setAdapter(arrAdap_CA);
        spn_expenseCurrency.setAdapter(arrAdap_currency);


        // Posting to the scroll view runs the request after the focus event finishes; asking the
        // field's parent to give focus to the field brings it into view.
        edittext_expenseContent.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                if (hasFocus) {
                    sv.post(new Runnable() {
                        @Override
                        public void run() {
                            edittext_expenseContent.getParent().requestChildFocus(edittext_expenseContent, edittext_expenseContent);
                        }
                    });
                }
            }
        });

        // One listener serves the five stars and the delete button, told apart by view id. A star
        // lights itself and every lower star, darkens the rest, sets rating and saves at once;
        // tapping the third star, for example, gives stars 1 to 3 on, 4 and 5 off and rating "3".
        View.OnClickListener imgBtn_ClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imgBtn_star1:
                        imgBtn_star1.setImageResource(R.drawable.star_on);
                        imgBtn_star2.setImageResource(R.drawable.star_off);
                        imgBtn_star3.setImageResource(R.drawable.star_off);
                        imgBtn_star4.setImageResource(R.drawable.star_off);
                        imgBtn_star5.setImageResource(R.drawable.star_off);
                        rating = "1";
                        setViewValueToDatabase();
                        break;
                    case R.id.imgBtn_star2:
                        imgBtn_star1.setImageResource(R.drawable.star_on);
                        imgBtn_star2.setImageResource(R.drawable.star_on);
                        imgBtn_star3.setImageResource(R.drawable.star_off);
                        imgBtn_star4.setImageResource(R.drawable.star_off);
                        imgBtn_star5.setImageResource(R.drawable.star_off);
                        rating = "2";
                        setViewValueToDatabase();
                        break;
                    case R.id.imgBtn_star3:
                        imgBtn_star1.setImageResource(R.drawable.star_on);
                        imgBtn_star2.setImageResource(R.drawable.star_on);
                        imgBtn_star3.setImageResource(R.drawable.star_on);
                        imgBtn_star4.setImageResource(R.drawable.star_off);
                        imgBtn_star5.setImageResource(R.drawable.star_off);
                        rating = "3";
                        setViewValueToDatabase();
                        break;
                    case R.id.imgBtn_star4:
                        imgBtn_star1.setImageResource(R.drawable.star_on);
                        imgBtn_star2.setImageResource(R.drawable.star_on);
                        imgBtn_star3.setImageResource(R.drawable.star_on);
                        imgBtn_star4.setImageResource(R.drawable.star_on);
                        imgBtn_star5.setImageResource(R.drawable.star_off);
                        rating = "4";
                        setViewValueToDatabase();
                        break;
                    case R.id.imgBtn_star5:
                        imgBtn_star1.setImageResource(R.drawable.star_on);
                        imgBtn_star2.setImageResource(R.drawable.star_on);
                        imgBtn_star3.setImageResource(R.drawable.star_on);
                        imgBtn_star4.setImageResource(R.drawable.star_on);
                        imgBtn_star5.setImageResource(R.drawable.star_on);
                        rating = "5";
                        setViewValueToDatabase();
                        break;
                    case R.id.btn_delete:
                        // On OK, the photo files are removed first, while siteNo and projectName
                        // are still shown, and then every row with that site number. The finish()
                        // that follows triggers onPause, whose update then matches no row and
                        // changes nothing.
                        new AlertDialog.Builder(Input.this,android.R.style.Theme_Dialog)
                                .setTitle(R.string.da_closeAPP_confirm)
                                .setMessage(R.string.da_delete_invPt_message)
                                .setPositiveButton(R.string.da_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteInvPtPhoto();
                                        DataSupport.deleteAll(InvPt.class,"siteNo = ?", String.valueOf(siteNo.getText()));
                                        Toast.makeText(Input.this,getString(R.string.da_siteNo)+siteNo.getText()+getString(R.string.da_delete_invPt_success),Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                })
                                .setNegativeButton(R.string.da_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                        break;
                }
            }

        };
        imgBtn_star1.setOnClickListener(imgBtn_ClickListener);
        imgBtn_star2.setOnClickListener(imgBtn_ClickListener);
        imgBtn_star3.setOnClickListener(imgBtn_ClickListener);
        imgBtn_star4.setOnClickListener(imgBtn_ClickListener);
        imgBtn_star5.setOnClickListener(imgBtn_ClickListener);
        btn_delete.setOnClickListener(imgBtn_ClickListener);


        imgBtn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //檢查目錄是否存在，如果沒有就要創造
                File com_mkdir;
                // mkdir creates only one level, so each level (Documents, TravelRecord, photo,
                // project) is checked and created in turn.
                com_mkdir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                if (!com_mkdir.exists()){
                    com_mkdir.mkdir();
                }
                com_mkdir = new File(com_mkdir.getPath().concat("/TravelRecord/"));
                if (!com_mkdir.exists()){
                    com_mkdir.mkdir();
                }
                com_mkdir = new File(com_mkdir.getPath().concat("/photo/"));
                if (!com_mkdir.exists()){
                    com_mkdir.mkdir();
                }
                com_mkdir = new File(com_mkdir.getPath().concat("/").concat(projectName));
                if (!com_mkdir.exists()){
                    com_mkdir.mkdir();
                }

                //算出這次的要存檔的照片編號
                String lastNum = getLastPhotoNum();
                // getLastPhotoNum returns "0" or a number padded to two digits, so this parse gets
                // a valid number for well-formed names.
                int newNum = Integer.parseInt(lastNum);
                // For example, a last number of "07" gives 8 and "08"; with no files yet, "0"
                // gives "01".
                newPhotoNum = String.format("%02d",newNum+1);
                //存放照像檔和編號的路徑
                newPhotoPath = com_mkdir.getPath().concat("/").concat(projectName).concat("_").concat(siteNo.getText().toString()).concat("_").concat(newPhotoNum).concat(".jpg");
                newPhotoImage = new File(newPhotoPath);
                //確定這個路徑有沒有存在檔案，如果沒有要創造0byte的檔案
                try {
                    // The empty file means a repeated tap counts this number as taken, and it lets
                    // the cancel branch find the file; createNewFile leaves an existing file
                    // untouched.
                    newPhotoImage.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //android溫馨提醒,7.0開始見面間不再提供file:///
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //android溫馨提醒,自己建一個fileprovider
                    newPhotoImageUri = FileProvider.getUriForFile(Input.this,"calbetor.chen.travelrecording.fileprovider",newPhotoImage);
                } else {
                    newPhotoImageUri = Uri.fromFile(newPhotoImage);
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,newPhotoImageUri);
                // The camera writes into the placeholder through EXTRA_OUTPUT, and the outcome
                // arrives in onActivityResult under TAKE_PHOTO.
                startActivityForResult(intent,TAKE_PHOTO);
            }
        });

        imgBtn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Input.this,ShowPhoto.class);
                // Passes only the listed photo names that contain the current project name.
                intent.putExtra("extra_data",getPicList(pictureNo.getText().toString()));
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success the new name is appended: "" becomes "P_A3_01", and "P_A3_01" becomes
        // "P_A3_01、P_A3_02". The list is saved, then performClick reopens the camera with a number
        // recomputed from the files on disk, so shooting continues until the user cancels.
        if (resultCode == RESULT_OK){
            if (requestCode == TAKE_PHOTO){
                String pictures = pictureNo.getText().toString();
                if (pictures.equals("")){
                    pictures = pictures.concat(projectName).concat("_").concat(siteNo.getText().toString()).concat("_").concat(newPhotoNum);
                } else {
                    pictures = pictures.concat("、").concat(projectName).concat("_").concat(siteNo.getText().toString()).concat("_").concat(newPhotoNum);
                }
                pictureNo.setText(pictures);
                setViewValueToDatabase();
                imgBtn_camera.performClick();
            }
        } else {
            if (requestCode == TAKE_PHOTO){
                // Only a zero-length placeholder is deleted, so a file the camera did write is
                // kept even when the result is not OK.
                if (newPhotoImage.exists()){
                    if (newPhotoImage.length() == 0){
                        newPhotoImage.delete();
                    }
                }
            }
        }
    }

    /**
     * Reads the InvPt and project name the caller put in the intent, switches LitePal to Map's
     * static database, and reloads the record by ID so the views show the stored values rather
     * than the passed object's fields.
     */
    private void initialDataFromMap(){
        Intent intent = getIntent();
        InvPt invPt = (InvPt) intent.getSerializableExtra("invPt2Input:");
        invPtFromMap_name = invPt.getSiteNo();
        invPtFromMap_longitude = invPt.getLongitude();
        invPtFromMap_latitude = invPt.getLatitude();
        projectName = intent.getStringExtra("projectName:");
        currentDatabase = Map.currentDatabase;
        LitePal.use(currentDatabase);
        ID = invPt.getId();
        rating = invPt.getRating();
        setDatabaseValueToView(ID);
    }

    private void setDatabaseValueToView(int ID){
        // Final so the category listener below can read the stored subcategory when it first
        // fires.
        final InvPt invPt = DataSupport.find(InvPt.class, ID);
        siteNo.setText(String.valueOf(invPt.getSiteNo()));
        dateTime.setText(String.valueOf(invPt.getTime()));
        // The selection is set before the listener is registered; the spinner reports its current
        // selection to the listener after layout, which is when the stored subcategory gets
        // applied.
        setSpinnerInitialSelected(spn_expenseCA,arrAdap_CA,String.valueOf(invPt.getCa()));
        setSpinnerInitialSelected(spn_expenseCurrency,arrAdap_currency,invPt.getCurrency());
        edittext_expenseContent.setText(String.valueOf(invPt.getContent()));

        //金額為0時視為未填寫, 顯示空白
        if (invPt.getExpense() == 0){
            edittext_expenseMoney.setText("");
        } else {
            edittext_expenseMoney.setText(String.valueOf(invPt.getExpense()));
        }


        // The stars are drawn from the stored rating and the field is synced, so a save that has
        // no star tap writes the same rating back.
        setStarNo(invPt.getRating());
        rating = invPt.getRating();

        pictureNo.setText(invPt.getPicture());

        // Position 0 clears the subcategory spinner, and positions 1 to 5 install the matching
        // sub-list. The stored subcategory is applied only if it appears in that list; if it does
        // not, the flag stays "notYet" and a later category change tries again.
        spn_expenseCA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0:
                        spn_expenseSubCa.setAdapter(null);
                        break;
                    case 1:
                        spn_expenseSubCa.setAdapter(arrAdap_traffic);
                        if (subCA_initial.equals("notYet")){
                            if (selection_trafficList.contains(invPt.getSub_ca())){
                                setSpinnerInitialSelected(spn_expenseSubCa,arrAdap_traffic,invPt.getSub_ca());
                                subCA_initial = "done";
                            }
                        }
                        break;

                    case 2:
                        spn_expenseSubCa.setAdapter(arrAdap_accommodation);
                        if (subCA_initial.equals("notYet")){
                            if (selection_accommodationList.contains(invPt.getSub_ca())){
                                setSpinnerInitialSelected(spn_expenseSubCa,arrAdap_accommodation,invPt.getSub_ca());
                                subCA_initial = "done";
                            }

                        }
                        break;
                    case 3:
                        spn_expenseSubCa.setAdapter(arrAdap_meal);
                        if (subCA_initial.equals("notYet")){
                            if (selection_mealList.contains(invPt.getSub_ca())){
                                setSpinnerInitialSelected(spn_expenseSubCa,arrAdap_meal,invPt.getSub_ca());
                                subCA_initial = "done";
                            }
                        }
                        break;
                    case 4:
                        spn_expenseSubCa.setAdapter(arrAdap_entertainment);
                        if (subCA_initial.equals("notYet")){
                            if (selection_entertainmentList.contains(invPt.getSub_ca())){
                                setSpinnerInitialSelected(spn_expenseSubCa,arrAdap_entertainment,invPt.getSub_ca());
                                subCA_initial = "done";
                            }
                        }
                        break;
                    case 5:
                        spn_expenseSubCa.setAdapter(arrAdap_others);
                        if (subCA_initial.equals("notYet")){
                            if (selection_othersList.contains(invPt.getSub_ca())){
                                setSpinnerInitialSelected(spn_expenseSubCa,arrAdap_others,invPt.getSub_ca());
                                subCA_initial = "done";
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Writes to a fresh InvPt, so only the fields set here are updated. When the category is at
     * position 0 no subcategory is set, and the stored one stays as it was.
     */
    private void setViewValueToDatabase(){
        InvPt invPt = new InvPt();
        invPt.setCa(spn_expenseCA.getSelectedItem().toString());
        if (spn_expenseCA.getSelectedItemPosition() != 0){
            invPt.setSub_ca(spn_expenseSubCa.getSelectedItem().toString());
        }
        invPt.setContent(String.valueOf(edittext_expenseContent.getText()));
        invPt.setCurrency(spn_expenseCurrency.getSelectedItem().toString());
        if (String.valueOf(edittext_expenseMoney.getText()).equals("")){
            // LitePal's updateAll leaves fields at their default value unchanged, so an empty
            // amount must be requested through setToDefault to store 0.
            invPt.setToDefault("expense");
        } else {
            // For example, "12.5" is stored as 12.5; the loader shows a stored 0 as an empty
            // field, so an empty field and 0 round-trip to each other.
            invPt.setExpense(Double.parseDouble(String.valueOf(edittext_expenseMoney.getText())));
        }
        invPt.setRating(rating);
        invPt.setPicture(String.valueOf(pictureNo.getText()));
        // The where clause matches on site number, so every row sharing that number gets these
        // values, not only the row with ID.
        invPt.updateAll("siteNo = ?",siteNo.getText().toString());
    }

    /**
     * A null value selects the first item; otherwise the spinner moves to the position of the
     * equal item in the adapter.
     */
    private void setSpinnerInitialSelected(Spinner spinner, ArrayAdapter<CharSequence> arrAdap,String info){
        if (info != null){
            spinner.setSelection(arrAdap.getPosition(info));
        } else {
            spinner.setSelection(0);
        }
    }

    /**
     * Any value other than "1" to "4" lights all five stars.
     */
    private void setStarNo (String No){
        if (No.equals("1")){
            imgBtn_star1.setImageResource(R.drawable.star_on);
            imgBtn_star2.setImageResource(R.drawable.star_off);
            imgBtn_star3.setImageResource(R.drawable.star_off);
            imgBtn_star4.setImageResource(R.drawable.star_off);
            imgBtn_star5.setImageResource(R.drawable.star_off);
        } else if (No.equals("2")){
            imgBtn_star1.setImageResource(R.drawable.star_on);
            imgBtn_star2.setImageResource(R.drawable.star_on);
            imgBtn_star3.setImageResource(R.drawable.star_off);
            imgBtn_star4.setImageResource(R.drawable.star_off);
            imgBtn_star5.setImageResource(R.drawable.star_off);
        } else if (No.equals("3")){
            imgBtn_star1.setImageResource(R.drawable.star_on);
            imgBtn_star2.setImageResource(R.drawable.star_on);
            imgBtn_star3.setImageResource(R.drawable.star_on);
            imgBtn_star4.setImageResource(R.drawable.star_off);
            imgBtn_star5.setImageResource(R.drawable.star_off);
        } else if (No.equals("4")){
            imgBtn_star1.setImageResource(R.drawable.star_on);
            imgBtn_star2.setImageResource(R.drawable.star_on);
            imgBtn_star3.setImageResource(R.drawable.star_on);
            imgBtn_star4.setImageResource(R.drawable.star_on);
            imgBtn_star5.setImageResource(R.drawable.star_off);
        } else {
            imgBtn_star1.setImageResource(R.drawable.star_on);
            imgBtn_star2.setImageResource(R.drawable.star_on);
            imgBtn_star3.setImageResource(R.drawable.star_on);
            imgBtn_star4.setImageResource(R.drawable.star_on);
            imgBtn_star5.setImageResource(R.drawable.star_on);
        }
    }

    /**
     * Lists the project's photo directory and deletes every file whose name contains
     * "<project>_<site>_". listFiles returns null when the directory does not exist, and then
     * nothing is deleted.
     */
    private void deleteInvPtPhoto(){
        File filterPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath(),"/TravelRecord/photo/"+projectName);

        final String filterKey = projectName.concat("_").concat(siteNo.getText().toString()).concat("_");

        File[] fileList = filterPath.listFiles(new FilenameFilter() {
            private String[] filter = {filterKey};
            @Override
            public boolean accept(File dir, String name) {
                for (int i = 0;i < filter.length;i++){
                    // The key ends with "_", so site "1000" does not match files of site "10000"
                    // in the same project, here or in the numbering.
                    if (name.contains(filter[i])){
                        return true;
                    }
                }
                return false;
            }
        });

        if (fileList != null) {
            if (fileList.length > 0){
                for (File file : fileList){
                    file.delete();
                }
            }
        }
    }

    /**
     * Scans the same directory with the same name filter as deleteInvPtPhoto and returns the
     * highest photo number found, or "0" when no file matches.
     */
    private String getLastPhotoNum(){
        File filterPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath(),"/TravelRecord/photo/"+projectName);

        final String filterKey = projectName.concat("_").concat(siteNo.getText().toString()).concat("_");

        File[] fileList = filterPath.listFiles(new FilenameFilter() {
            private String[] filter = {filterKey};
            @Override
            public boolean accept(File dir, String name) {
                for (int i = 0;i < filter.length;i++){
                    if (name.contains(filter[i])){
                        return true;
                    }
                }
                return false;
            }
        });


        String lastPhotoNum;
        if (fileList.length > 0){
            int maxNum = 0,photoNum;
            for (File file : fileList){
                String path = file.getPath();
                // The number is read between the last "_" and ".jpg", so a name like
                // proj_A3_07.jpg yields 7 and proj_A3_100.jpg yields 100. Any matching file
                // without a number there makes parseInt throw.
                photoNum = Integer.parseInt(path.substring(path.lastIndexOf("_")+1,path.length()-4));
                if (photoNum > maxNum){
                    maxNum = photoNum;
                }
            }
            // Padding to two digits keeps file names sortable. Past 99 the suffix grows to three
            // digits, which the substring above reads whole.
            lastPhotoNum = String.format("%02d",maxNum);
        } else {
            lastPhotoNum = "0";
        }
        return lastPhotoNum;
    }

    /**
     * Splits the "、"-joined list and rejoins only the entries that contain the project name;
     * "P_1_01、Q_1_02" with project P gives "P_1_01". An empty list gives "".
     */
    private String getPicList(String pictures){
        String[] list = pictures.split("、");
        pictures = "";
        for (String p:list){
            if (p.contains(projectName)){
                if (pictures.equals("")){
                    pictures = pictures.concat(p);
                } else {
                    pictures = pictures.concat("、").concat(p);
                }
            }
        }
        return pictures;
    }

    /**
     * Acts only when yesNo is "yes": it deletes the file, then removes the name from pictureNo. It
     * does not save, so the change reaches the database on the next setViewValueToDatabase.
     */
    protected static void deletePhoto(String yesNo, Photo photo){
        String pictureName = photo.getPhotoName();
        String tempName = pictureName+"、";
        String tempName2 = "、"+pictureName;
        String pictureFilePath = photo.getPhotoPath();

        if (yesNo.equals("yes")){
            new File(pictureFilePath).delete();
            String picNo = String.valueOf(pictureNo.getText());
            int sameNameNumber = picNo.split("、").length;
            // With several entries, the name plus its separator is removed: "A、B、C" without B
            // contains "、B" and becomes "A、C", while removing A finds no "、A" and drops "A、" to
            // give "B、C". A single entry simply becomes "".
            if (sameNameNumber > 1) {
                if (picNo.contains(tempName2)) {
                    picNo = picNo.replace(tempName2, "");
                } else {
                    picNo = picNo.replace(tempName, "");
                }
            } else {
                picNo = picNo.replace(pictureName,"");
            }
            pictureNo.setText(picNo);
        }
    }

    /**
     * Returns the int stored under "PID" in the private "data" preferences, or 0 when none is
     * stored.
     */
    private int getPIDFromSharePreference(){
        SharedPreferences pref = getSharedPreferences("data", MODE_PRIVATE);
        return pref.getInt("PID",0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores exactly the keys onCreate reads back on recreation; all other view values are
        // reloaded from the database by ID.
        super.onSaveInstanceState(outState);
        outState.putString("projectName2",projectName);
        outState.putInt("ID",ID);
        outState.putString("newPhotoNum",newPhotoNum);
        outState.putSerializable("newPhotoImage",newPhotoImage);
    }
}
