/*
 * Fills the TV info screen with the installed app's version, built from the package manager's
 * version name and version code.
 */
package de.dravilix.all4hue.fragmentstv;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import de.dravilix.all4hue.R;

public class TvInfoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_tvinfo);

       String infoString = "";
       try {
           // Get the version from the package manager
           PackageInfo packageInfo =
               getPackageManager().getPackageInfo(getPackageName(), 0);
           int versionNo = packageInfo.versionCode;
           String version = packageInfo.versionName;
           String versionFormat = getString(R.string.version_format);
           // The format string receives the version name first and the version code second.
           infoString = String.format(versionFormat, version, versionNo);

       } catch (PackageManager.NameNotFoundException e) { }

        // Set the version to the text view
       TextView txtVersion = (TextView)findViewById(R.id.infoVersion);
       // If the package lookup fails, infoString stays empty and the text view shows nothing.
       txtVersion.setText(infoString);
    }

}
