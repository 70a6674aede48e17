package calbetor.chen.travelrecording;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the photos named in the incoming text and removes an item after SinglePhoto confirms
 * deletion.
 */
public class ShowPhoto extends AppCompatActivity {
    private List<Photo> photoList = new ArrayList<>();
    private String photoListFromInput;  //for preparing initial photo adapter data
    private String restorePhotoList;
    private String restoreStatus = "no";
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PhotoAdapter adapter;

    private final int DELETE_PHOTO = 100;
    private int delete_item_position;  //item position which delete photo happen

    /**
     * Holds whichever item was tapped last.
     */
    protected static Photo deletePhoto;
    private String confirm_deletePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //check is this a restart activity event, if yes, restore it's value
        if(savedInstanceState != null){ //this means we kill before restart
            // Restores the list as it was at save time, so photos already deleted do not come
            // back.
            restorePhotoList = savedInstanceState.getString("photoList");
            delete_item_position = savedInstanceState.getInt("delete_item_position");
            //set restore flag to true, means we restore from recreate event
            restoreStatus = "yes";
        }

        setContentView(R.layout.activity_show_photo);

        processView();

        initialDataFromInput();  //read user input and prepare initial data for photo adapter

        initialPhotoList();
    }

    private void processView(){
        recyclerView = findViewById(R.id.recyclerView_photo);
    }
    //pre-process the photo file according to the site input
    private void initialDataFromInput(){


        //read the site input
        if(restoreStatus.equals("no")) {//this is the information arrived from Map
            Intent intent = getIntent();
            photoListFromInput = intent.getStringExtra("extra_data");
        }
        else if(restoreStatus.equals("yes")) {  //this is the information from restore event
            photoListFromInput = restorePhotoList; //restore saved photo list name
            restoreStatus = "no"; //finish the restore step, reset restore flag
        }
        // Names are joined with 、; an empty input gives one empty name, which is skipped quietly
        // below.
        String[] photoListArray = photoListFromInput.split("、");

        //get the root folder of this app under documents
        File photoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "TravelRecord");

        for (String i:photoListArray) {
            String[] pieces = i.split("_");  //split the photo name into substring
            // The part before the first underscore names the subfolder, e.g. "A1_3" maps to
            // photo/A1/A1_3.jpg.
            String folderName = pieces[0]; //first substring which is the folder name to locate the photo

            //generate the absolute path for the photo
            String photoPath = photoDir.getPath().concat("/photo/").concat(folderName).concat("/").concat(i).concat(".jpg");

            //check is the picture exist
            File photoTest = new File(photoPath);
            if(photoTest.exists()){
                Photo onePhoto = new Photo(i,photoPath);
                photoList.add(onePhoto);
            }else if(!i.equals("")){  //remind user is there a photo which does not exit.
                Toast.makeText(ShowPhoto.this,"WARNING:photo "+i+".jpg does not exit!!",Toast.LENGTH_SHORT).show();
            }

        }
        if(photoList.size()==0){
            Toast.makeText(ShowPhoto.this,getString(R.string.no_picture),Toast.LENGTH_SHORT).show();
        }
    }

    private void initialPhotoList(){
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PhotoAdapter(photoList,this){
            @Override
            public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
                super.onBindViewHolder(viewHolder, i);
                viewHolder.rootView.setOnClickListener(new View.OnClickListener() { //show single photo after click on the item
                    @Override
                    public void onClick(View v) {
                        //read the current position, items may have moved since binding
                        int position = viewHolder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        deletePhoto = photoList.get(position);  //get the photo that need to be delete
                        // Kept, and saved on recreation, so the result callback knows which row to
                        // remove; it assumes the list has not changed since.
                        delete_item_position = position;  //item position which delete photo happen
                        Intent intent = new Intent(ShowPhoto.this, SinglePhoto.class);
                        intent.putExtra("photoName",deletePhoto.getPhotoName());
                        intent.putExtra("photoPath",deletePhoto.getPhotoPath());
                        startActivityForResult(intent,DELETE_PHOTO);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case DELETE_PHOTO:
                if(resultCode == RESULT_OK){
                    // Falls through to default with no effect; a missing extra would throw here.
                    confirm_deletePhoto = data.getStringExtra("delete_confirm");
                    if(confirm_deletePhoto.equals("yes")){
                        photoList.remove(delete_item_position);
                        adapter.notifyItemRemoved(delete_item_position);
                    }
                }
            default:
        }

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //for restore the data when app's been killed by phone recreate action
        String photoListSave = ""; //save photo list, and they were drived with 、
        for(Photo photos: photoList){
            String photoName = photos.getPhotoName();
            if(photoListSave.equals("")){
                photoListSave = photoListSave.concat(photoName);
            }else{
                photoListSave += "、";  //the key which drives the photo list
                photoListSave = photoListSave.concat(photoName);
            }
        }
        outState.putString("photoList",photoListSave);
        outState.putInt("delete_item_position",delete_item_position);
    }
}
