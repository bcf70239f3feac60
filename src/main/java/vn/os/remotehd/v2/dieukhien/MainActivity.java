package vn.os.remotehd.v2.dieukhien;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import vn.os.remotehd.v2.R;

/**
 * The main screen, opened by LoadingActivity once the song book and the favourites are read.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
