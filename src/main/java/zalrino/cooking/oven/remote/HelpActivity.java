/*
 * Shows the help screen. create inflates a list layout into the owner's fragment area and fills it
 * with two entries, and a click on either opens a PDF manual. openManual picks an asset file name
 * from whether the app is set for a range and for a single oven, copies that asset into the app's
 * files directory, then hands a file URI to a PDF viewer through an ACTION_VIEW intent. The back
 * key pops the owner's view stack.
 */
package zalrino.cooking.oven.remote;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class HelpActivity extends MainViewBase {
    private View topView;
    private ListView helpList;

    /* These, accordingly, match strings in {@code helpListItems}.*/
    enum Manual {Installation, Operation};

    public HelpActivity(MainActivity activity) {
        super(activity);
    }

    public void finish() {
        super.finish();
    }

    /**
     * makeForeground must run before fillList, because fillList finds the list inside the inflated
     * topView.
     */
    public void create() {
        super.create();
        makeForeground();
        fillList();
    }

    private void makeForeground() {
        topView = owner.getLayoutInflater().inflate(R.layout.main_view_help, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        topView.setLayoutParams(lp);
        owner.getFragSpace().addView(topView);
        owner.setTitle("Help");
    }

    /**
     * The click listener compares the clicked item against these exact texts, so renaming an entry
     * here needs the same change there.
     */
    String[] helpListItems =
            {"Installation Instructions",
                    "Use & Care",
                    };

    AdapterView.OnItemClickListener clickListener =
            new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View itemClicked, int position,
                        long id) {
                    // The item is the string from helpListItems at that position, matched by
                    // equals.
                    Object item = helpList.getItemAtPosition(position);

                    if (item.equals("Guided Cooking Tutorial")){
                        owner.popStack();
                    }
                    else if (item.equals("Quick Start Tutorial")){
                        owner.popStack();
                    }
                    else if (item.equals("Oven Preferences Tutorial")){
                        owner.popStack();
                    }
                    else if (item.equals("Installation Instructions")) {
                        // Launch PDF
                        openManual(Manual.Installation);
                    }
                    else if (item.equals("Use & Care")) {
                        openManual(Manual.Operation);
                    }
                }
            };

    private void fillList() {
        helpList = (ListView) topView.findViewById(R.id.helpList);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(owner, R.layout.pref_list_item,
                helpListItems) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Each row is inflated fresh from pref_list_item and its item_name text is set to
                // the string at that position; the adapter's own row view is not used.
                RelativeLayout view = (RelativeLayout) owner.getLayoutInflater()
                        .inflate(R.layout.pref_list_item, null);
                TextView item_name = (TextView) view.findViewById(R.id.item_name);
                item_name.setText(helpList.getItemAtPosition(position).toString());
                return view;
            }
        };
        helpList.setAdapter(arrayAdapter);
        helpList.setOnItemClickListener(clickListener);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retval = false;

        // Only back is consumed, by popping the owner's stack. Other keys return false and keep
        // their default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                owner.popStack();
                retval = true;
                break;
        }

        return retval;
    }

    /**
     * Launches an intent to read the user's manual for the oven
     * that this UI is connected to.
     * @param selection Whether to fetch an installation or operation
     *                  manual.  See the enum {@code Manual} in
     *                  HelpActivity for more information.
     */
    private void openManual(Manual selection) {
        // Open the correct manual
        String fileName;
        // Installation manuals differ only by range versus not. Use and care manuals also split on
        // single versus double ovens, giving four choices.
        if (selection == Manual.Installation) {
            if (MainActivity.isRange()) {
                fileName = "DYRPInstall.pdf";
            } else {
                fileName = "Install.pdf";
            }
        } else {
            if (MainActivity.isRange()) {
                if (MainActivity.isSingle()) {
                    fileName = "DYRP36Man.pdf";
                } else {
                    fileName = "DYRP48Man.pdf";
                }
            } else {
                if (MainActivity.isSingle()) {
                    fileName = "SingleMan.pdf";
                } else {
                    fileName = "DoubleMan.pdf";
                }
            }
        }

        AssetManager am = owner.getAssets();
        InputStream in = null;
        OutputStream out = null;
        // The copy goes to the files directory under the asset's own name, which is the path the
        // URI below points at.
        File file = new File(owner.getFilesDir(), fileName);

        try {
            in = am.open(fileName);
            // Opening without append mode replaces any earlier copy of the same file.
            out = owner.openFileOutput(file.getName(), Context.MODE_WORLD_READABLE);
            copyFile(in, out);
            in.close();
            in = null;
            // The output is flushed and closed before the viewer starts, so the other app reads a
            // complete file. Setting each stream to null afterwards keeps the catch block from
            // closing it again.
            out.flush();
            out.close();
            out = null;
        }
        catch (Exception e) {
            // A failed copy is logged, its streams closed, and the viewer is not launched.
            Log.e("tag", "Failed to copy " + fileName, e);
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e1) {
            }
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URI is built from the files directory path and the file name, matching where the
        // asset was copied.
        intent.setDataAndType(Uri.parse("file://" + owner.getFilesDir() + "/" + fileName),
                "application/pdf");
        try {
            owner.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                Toast.makeText(owner,
                        "Failed to find a suitable pdf reader application.", Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. It closes neither stream, leaving that to
     * the caller.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }
}
