/*
 * Opens the system chooser for ACTION_GET_CONTENT so the user can pick an openable file of the
 * configured MIME type. The choice arrives in the activity's onActivityResult under the configured
 * request code, which is 0 unless setRequestCode was called. Set the file type and title before
 * ShowSelector. If no app can handle the intent, a toast is shown instead.
 */
package com.midevo.ccfmx;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

public class CCFileSelector {

    public CCFileSelector(Activity activity) {
        this.activity = activity;
    }

    interface Listener{
    }

    private Activity activity;
    private String fileType;
    private int requestCode;
    private String title;

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void ShowSelector(String param){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(fileType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "\u5a0c\u2103\u6e41\u7039\u590e\ue5ca\u93c2\u56e6\u6b22\u95ab\u590b\u5ae8\u9363\u3123\ufffd\ufffd", Toast.LENGTH_SHORT).show();
        }
    }

}
