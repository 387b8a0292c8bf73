/*
 * Shows the about layout and, each time the screen resumes, reports a screen view named
 * AboutActivity to the application's analytics tracker.
 */
package info.galderix.winguweather.activities;

import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import info.galderix.winguweather.R;
import info.galderix.winguweather.WinguApplication;

public class AboutActivity extends MyActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the base activity setup runs with the action menu
        // turned off.
        displayActionMenu=false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }

    @Override
    public void onResume(){
        super.onResume();
        Tracker t = ((WinguApplication) getApplication()).getTracker();
        t.setScreenName("AboutActivity");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
