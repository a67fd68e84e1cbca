// Stand-in for a directory chooser library's dialog (obfuscated name): browses the real folders of
// external storage in an AlertDialog and reports the folder chosen.
package com.b.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class c_2 {
    private final Activity activity;
    private c listener;

    private c_2(Activity activity) {
        this.activity = activity;
    }

    /** Receives the absolute path of the chosen folder. */
    public interface c {
        void a(String path);
    }

    /** Builder of the chooser. */
    public static class a {
        private Activity activity;

        public a a(Activity activity) {
            this.activity = activity;
            return this;
        }

        // The options below are accepted for the callers; this chooser is a plain dialog that
        // always lists folders only, so it needs none of them.
        public a b(boolean value) {
            return this;
        }

        public a a(FragmentManager fragmentManager) {
            return this;
        }

        public a a(String type) {
            return this;
        }

        public a a(boolean value) {
            return this;
        }

        public c_2 a() {
            return new c_2(activity);
        }
    }

    public void a(c listener) {
        this.listener = listener;
    }

    /** Shows the chooser, starting at the external storage directory. */
    public void a() {
        show(Environment.getExternalStorageDirectory());
    }

    private void show(final File dir) {
        final List<File> entries = new ArrayList<>();
        List<String> names = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    names.add(file.getName());
                }
            }
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        for (String name : names) {
            entries.add(new File(dir, name));
        }
        if (dir.getParentFile() != null) {
            names.add(0, "..");
            entries.add(0, dir.getParentFile());
        }
        // Tapping an entry closes this dialog and opens the one for that folder.
        new AlertDialog.Builder(activity)
                .setTitle(dir.getAbsolutePath())
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        show(entries.get(which));
                    }
                })
                .setPositiveButton("Choose", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.a(dir.getAbsolutePath());
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
