/*
 * Shows the note screen by inflating activity_note, with no data loaded, no state kept and no
 * listeners attached.
 */
package calbetor.chen.travelrecording;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Note extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);

    }
}
