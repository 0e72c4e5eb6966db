/*
 * Writes the backup configuration JSON held in the shared state into a zip archive in the public
 * Downloads folder, each time the page resumes, then shows the file name. On Android Q and later
 * the file is created through MediaStore; on older versions it is written as a file directly. A
 * write failure or a missing configuration clears state.name and shows an error status instead.
 */
package app.backup;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.dravilix.all4hue.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExportBackupFragment extends BaseFragment {
    private View                    rootView = null;
    private TextView                fileNameView = null;
    private TextView                statusView = null;

    @Override
    public boolean canStart() {
        return true;
    }

    @Override
    public void setRunning(boolean running) {
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    private void exportZip() {
        // An empty configJson means there is nothing to export; the else branch reports that and
        // clears the name.
        if(state.configJson.length() > 0) {

            String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date());
            // The name is the local timestamp, then _Backup_Bridge_, then the bridge name from the
            // settings, ending in .a4h. state.name keeps it for display.
            state.name = String.format("%s_Backup_Bridge_%s.a4h", timeStamp, state.appData.getSettings().name);
            OutputStream outputStream = null;

            boolean withError = false;

            // From Q on, writing to Downloads goes through MediaStore with a relative path instead
            // of a direct file path.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();

                values.put(MediaStore.MediaColumns.DISPLAY_NAME, state.name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

                Uri uri = appData.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);

                try {
                    outputStream = appData.getContentResolver().openOutputStream(uri);
                } catch (Exception e) {
                    withError = true;
                }
            } else {
                try {
                    File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    outputStream = new FileOutputStream(new File(directory, state.name));
                } catch (Exception e) {
                    withError = true;
                }
            }

            if (outputStream != null) {

                try {
                    ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream);
                    // The single entry is named backup.json, which is the name
                    // ImportBackupFragment checks for when it reads a backup back in.
                    ZipEntry zipEntry = new ZipEntry("backup.json");

                    zipOutputStream.putNextEntry(zipEntry);
                    // Encodes the JSON with the platform default charset.
                    zipOutputStream.write(state.configJson.getBytes(), 0, state.configJson.getBytes().length);
                    zipOutputStream.closeEntry();
                    // Closing the zip stream finishes the archive before the underlying stream is
                    // closed.
                    zipOutputStream.close();
                    outputStream.close();
                } catch (Exception e) {
                    withError = true;
                }
            }

            // On failure the visible file name is cleared. The runnable in onResume then displays
            // the emptied state.name.
            if(withError) {
                state.name = "";
                statusView.setText(R.string.backup_txt_export_error);
                fileNameView.setText("");
            }
        } else {
            state.name = "";
            statusView.setText(R.string.backup_txt_export_config_missing);
            fileNameView.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_export_backup, container, false);

        fileNameView = rootView.findViewById(R.id.export_fileName);
        statusView = rootView.findViewById(R.id.export_status);

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void start() {
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();

        // Export and display run together on the UI thread, so fileNameView shows the name
        // exportZip has just set or cleared.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                exportZip();

                fileNameView.setText(state.name);
                fileNameView.invalidate();
            }
        });
    }
}
