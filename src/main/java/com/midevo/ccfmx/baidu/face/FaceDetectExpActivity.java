/*
 * Extends the SDK's face detection activity. On a successful, completed detection it picks the
 * highest-scored source image, returns its base64 text in the "faceImage" extra with RESULT_OK,
 * and finishes. On a timeout it finishes without calling setResult, so the caller gets Activity's
 * default RESULT_CANCELED. Any other status leaves the activity running.
 */
package com.midevo.ccfmx.baidu.face;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceDetectActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceDetectExpActivity extends FaceDetectActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetectCompletion(FaceStatusNewEnum status, String message,
            HashMap<String, ImageInfo> base64ImageCropMap,
            HashMap<String, ImageInfo> base64ImageSrcMap) {
        super.onDetectCompletion(status, message, base64ImageCropMap, base64ImageSrcMap);
        // mIsCompletion comes from the SDK superclass; both it and an OK status are needed before
        // a result is returned.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageCropMap, base64ImageSrcMap);
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            finish();
        }
    }

    private void getBestImage(HashMap<String, ImageInfo> base64ImageCropMap,
            HashMap<String, ImageInfo> base64ImageSrcMap) {
        String base64 = null;

        if (base64ImageCropMap != null && base64ImageCropMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> list = new ArrayList<>(base64ImageCropMap.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1,
                        Map.Entry<String, ImageInfo> o2) {
                    // Each key must have at least three parts separated by underscores, with a
                    // float in the third; otherwise the split or the parse throws.
                    String targetValue = o1.getKey().split("_")[2];
                    String compareValue = o2.getKey().split("_")[2];
                    return Float.valueOf(compareValue).compareTo(Float.valueOf(targetValue));
                }
            });
        }

        // If the source map is null or empty, base64 stays null, and the caller still gets
        // RESULT_OK with a null "faceImage".
        if (base64ImageSrcMap != null && base64ImageSrcMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> list =
                    new ArrayList<>(base64ImageSrcMap.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1,
                        Map.Entry<String, ImageInfo> o2) {
                    String targetValue = o1.getKey().split("_")[2];
                    String compareValue = o2.getKey().split("_")[2];
                    // Comparing o2's value to o1's sorts in descending order; for example, keys
                    // with 0.8 and 0.95 in the third field put the 0.95 entry first.
                    return Float.valueOf(compareValue).compareTo(Float.valueOf(targetValue));
                }
            });
            // After the descending sort, index 0 holds the highest score.
            base64 = list.get(0).getValue().getBase64();
        }

        Intent intent = new Intent();
        intent.putExtra("faceImage", base64);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
