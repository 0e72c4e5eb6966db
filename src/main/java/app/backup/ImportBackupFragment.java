/*
 * Lets the user pick a backup archive, reads its backup.json entry into state.rawJson, and builds
 * cards around it. The cards are a pick button, a config card that says whether the backup's
 * bridge MAC matches the current bridge, and an export action that saves the raw JSON to
 * Downloads. The picker result arrives in onActivityResult, which parses the file, sets pending
 * and updates the title. start then marks every restore area dirty so later pages rebuild their
 * data. canStart only lets the wizard move on once rawJson is set.
 */
package app.backup;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class ImportBackupFragment extends BaseFragment implements SelectableListAdapter3.ItemClickListener {
    private View                        rootView = null;
    private MyRecyclerView              recyclerView = null;
    private ArrayList<NamedItem>        items = new ArrayList<NamedItem>();
    private SelectableListAdapter3      listAdapter = null;
    private SelectableListAdapter3      configDialog = null;
    private SelectableListAdapter3      exportDialog = null;
    /**
     * Empty when the section is not on the card adapter; otherwise it holds the id addSection
     * returned, used to update or remove that section.
     */
    private String                      configDialogId = "";
    private String                      exportDialogId = "";
    private ItemAdapter                 cardAdapter = null;
    /**
     * Name of the picked file, used in the title and as the base of the exported .json name. It
     * stays empty until a file is read.
     */
    private String                      fileName = "";

    @Override
    public boolean canStart() {
        // The wizard can move past this page only after a backup has been parsed successfully.
        return (state.rawJson != null);
    }

    @Override
    public void setRunning(boolean running) {
        // Clearing pending stops a later start from marking everything dirty again until a new
        // file is picked.
        pending = false;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    private void refreshList(boolean notifyAdapter) {
        // Both are created in onCreateView; before that nothing is built.
        if((cardAdapter != null) && (recyclerView != null)) {
            String configMessage = context.getString(R.string.backup_txt_config_wrong);
            boolean hasConfig = false;

            // The default message is the mismatch text. Only a non-empty config.mac equal,
            // ignoring case, to the bridge's raw MAC swaps in the ok text. A missing config or mac
            // key throws, and the mismatch text is kept.
            if(( state.rawJson != null ) && ( state.appData != null )) {
                hasConfig = true;

                try {
                    // check for same mac
                    JSONObject configObject = (JSONObject) state.rawJson.get("config");
                    String mac = configObject.getString("mac");
                    if(mac.length() > 0) {
                        if(state.appData.getSettings().getMacRaw().equalsIgnoreCase(mac)) {
                            configMessage = context.getString(R.string.backup_txt_config_ok);
                        }
                    }
                } catch (Exception e) {
                }
            }

            if(hasConfig) {

                // The first pass adds the config section and later passes only update its texts,
                // so repeated refreshes do not stack duplicate sections.
                if(configDialogId.length() == 0 ) {
                    configDialog = new SelectableListAdapter3(context, new ArrayList<NamedItem>(), context.getString(R.string.backup_title_config), configMessage, 2345);

                    // init the configdialog
                    configDialogId = cardAdapter.addSection(configDialog);

                } else configDialog.setTexts(context.getString(R.string.backup_title_config), configMessage);

                if(exportDialogId.length() == 0) {
                    ArrayList<NamedItem> items = new ArrayList<>();
                    items.add(new NamedItem(getString(R.string.txt_action_export), "", "", -1));

                    exportDialog = new SelectableListAdapter3(context, items, getString(R.string.backup_title_action), getString(R.string.backup_content_action), 3456);
                    exportDialog.setSelectable(true);
                    exportDialog.setClickListener(this);

                    exportDialogId = cardAdapter.addSection(exportDialog);
                }
            } else {
                // reset the dialogs
                if(configDialogId.length() > 0) {
                    cardAdapter.removeSection(configDialogId);
                    configDialogId = "";
                }

                if(exportDialogId.length() > 0) {
                    cardAdapter.removeSection(exportDialogId);
                    exportDialogId = "";
                }

            }

            // onActivityResult passes false and leaves the notify to updateTitle; onResume passes
            // true.
            if(notifyAdapter) {
                cardAdapter.notifyDataSetChanged();
                recyclerView.invalidate();
            }
        }
    }

    private void exportJson() {
        if((state.rawJson != null) && (state.appData != null)) {
            // For example, a fileName of backup.a4h gives backup.a4h.json.
            final String jsonName = String.format("%s.json", fileName);
            OutputStream outputStream = null;
            boolean withError = false;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();

                values.put(MediaStore.MediaColumns.DISPLAY_NAME, jsonName);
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
                    outputStream = new FileOutputStream(new File(directory, jsonName));
                } catch (Exception e) {
                    withError = true;
                }
            }

            // If opening failed, outputStream stays null and nothing is written, while withError
            // still selects the error toast.
            if(outputStream != null) {

                if(!withError) {
                    try {
                        // Writes the parsed object re-serialised by toString, not the file's
                        // original bytes.
                        outputStream.write(state.rawJson.toString().getBytes());
                        outputStream.close();
                    } catch (Exception e) {
                        withError = true;
                    }
                }
            }

            Toast toast;

            if(withError)  {
                toast = Toast.makeText(context.getApplicationContext(), getString(R.string.backup_txt_error_export), Toast.LENGTH_LONG);
            } else {
                toast = Toast.makeText(context.getApplicationContext(), getString(R.string.backup_txt_export_success), Toast.LENGTH_SHORT);
            }

            toast.show();
        }
    }

    private String resolveFileName(Context context, Uri uri) {
        String fileName = null;

        // For content URIs the display name comes from the provider. Other schemes, or a query
        // that yields no name, fall back to the part of the path after its last slash:
        // /a/b/file.a4h gives file.a4h.
        final String scheme = uri.getScheme();

        if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {

            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

            try {
                if (cursor != null && cursor.moveToFirst())
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            } finally {
                if (cursor != null) cursor.close();
            }
        }

        if (fileName == null) {
            fileName = uri.getPath();
            // lastIndexOf returns -1 when the path has no slash, and the whole path is then kept.
            int cut = fileName.lastIndexOf('/');

            if (cut != -1) {
                fileName = fileName.substring(cut + 1);
            }
        }

        return fileName;
    }

    /**
     * After an import every flag is set true, the done flags included.
     */
    private void markAllDirty() {
        state.lightsDirty = true;
        state.groupsDirty = true;
        state.flagSensorsDirty = true;
        state.sensorsDirty = true;
        state.rulesDone = true;
        state.sensorsDone = true;
        state.rulesDirty = true;
        state.extrasDone = true;
    }

    private void updateTitle() {
        String title;

        if(fileName.length() == 0) {
            title = getString(R.string.backup_title_import);
            // items holds the single button row added in onCreateView; its title switches to the
            // file name once one is known. onCreateView must have run first.
            items.get(0).title = title;
        } else {
            title = String.format(Locale.ROOT, getString(R.string.backup_title_filename), fileName);
            items.get(0).title = title;
        }

        listAdapter.setItems(items);
        cardAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // handle the picked file

        if((requestCode == 9876) && (resultCode == Activity.RESULT_OK)) {
            // Set before parsing succeeds or fails, so the next start runs markAllDirty;
            // setRunning clears it.
            pending = true;

            String json = null;
            boolean withError = false;
            byte[] buffer;
            ZipEntry entry;
            Uri uri;

            uri = data.getData();
            if(uri != null) {
                try {
                    InputStream is = context.getContentResolver().openInputStream(uri);
                    ZipInputStream zis = new ZipInputStream(is);

                    // Only the first entry is inspected. An archive whose first entry is not
                    // backup.json, compared ignoring case, is rejected.
                    entry = zis.getNextEntry();

                    if ((entry != null) && entry.getName().equalsIgnoreCase("backup.json")) {
                        buffer = com.google.android.gms.common.util.IOUtils.toByteArray(zis);

                        json = new String(buffer);
                        if (json.length() > 0) {
                            // The JSONObject constructor throws on malformed text, which lands in
                            // the catch and counts as an error.
                            state.rawJson = new JSONObject(json);
                            refreshList(false);
                        } else
                            withError = true;
                    } else withError = true;
                } catch (Exception e) {
                    String error = e.getMessage();
                    withError = true;
                }
            } else withError = true;

            if(withError) {
                // Clearing rawJson makes canStart return false until a valid file is read.
                state.rawJson = null;
                Activity activity = getActivity();

                // The error dialog is posted through runOnUiThread on the Activity returned by
                // getActivity().
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(), getString(R.string.txt_btn_titlebar_import), getString(R.string.backup_txt_error_import));
                        dialog.setNegativeButton(R.string.txt_cancel, null);
                        dialog.showDialog(getActivity().getFragmentManager());
                    }
                });
            } else {
                // If no name is resolved, the final slash-separated part of the URI's last path
                // segment is used.
                if ((fileName = resolveFileName(context, uri)) == null) {
                    String[] parts = uri.getLastPathSegment().split("/");
                    fileName = parts[parts.length - 1];
                }

                updateTitle();
            }
        }
    }

    @Override
    public void onItemClick(NamedItem item, int index, int viewId, int groupId) {

        switch (groupId) {
            // 1234 is the group id given to the pick-button section in onCreateView and 3456 is
            // the export section's. 9876 is the request code that onActivityResult checks.
            case 1234:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                startActivityForResult(intent, 9876);

                break;

            case 3456:
                exportJson();

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.recyclerview, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view);

        cardAdapter = new ItemAdapter();

        // A new view brings a new card adapter, so the old section ids are reset and refreshList
        // adds the sections again.
        configDialogId = "";
        exportDialogId = "";

        items = new ArrayList<NamedItem>();
        items.add(new NamedItem(getString(R.string.backup_title_import), "", "", -1));
        listAdapter = new SelectableListAdapter3(context, items, getString(R.string.backup_title_button), getString(R.string.backup_content_button), 1234);
        listAdapter.setSelectable(true);
        listAdapter.setClickListener(this);

        cardAdapter.addSection(listAdapter);

        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.rv_spacing)));

        recyclerView.setAdapter(cardAdapter);

        setHasOptionsMenu(true);

        return rootView;
    }


    @Override
    public void start() {
        // runs on the first start and after a file was picked; the pending flag stays set
        if(firstRun) {
            firstRun = false;
        } else if(!pending) {
            return;
        }

        markAllDirty();
    }

    @Override
    public void onResume() {
        super.onResume();

        // refreshList runs first so the config and export sections reflect rawJson; updateTitle
        // then notifies the adapter.
        refreshList(true);
        updateTitle();
    }
}
