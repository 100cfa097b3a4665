package com.midevo.ccfmx.baidu.face;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the SDK's liveness activity and works like the detection subclass. On an OK, completed
 * liveness check it sorts the source images by the float in the third underscore-separated part of
 * each key, highest first. It returns the top image's base64 text as "faceImage" with RESULT_OK. A
 * timeout finishes the activity with no result set, and other statuses keep it open.
 */
public class FaceLivenessExpActivity extends FaceLivenessActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLiveness) {
        // currentLiveness is only passed on to the superclass; this subclass does not use it.
        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap, currentLiveness);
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
            List<Map.Entry<String, ImageInfo>> list = new ArrayList<Map.Entry<String, ImageInfo>>(base64ImageCropMap.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                    String targetValue = o1.getKey().split("_")[2];
                    String compareValue = o2.getKey().split("_")[2];
                    // Reversed comparison: for example, a key scoring 0.9 sorts before one scoring
                    // 0.7.
                    return Float.valueOf(compareValue).compareTo(Float.valueOf(targetValue));
                }
            });
        }

        // A null or empty source map leaves base64 null, yet RESULT_OK is still set.
        if (base64ImageSrcMap != null && base64ImageSrcMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> list = new ArrayList<Map.Entry<String, ImageInfo>>(base64ImageSrcMap.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                    // A key with fewer than three underscore parts, or a third part that is not a
                    // float, makes this comparator throw.
                    String targetValue = o1.getKey().split("_")[2];
                    String compareValue = o2.getKey().split("_")[2];
                    return Float.valueOf(compareValue).compareTo(Float.valueOf(targetValue));
                }
            });
            // Index 0 is the largest score after the descending sort.
            base64 = list.get(0).getValue().getBase64();
        }

        Intent intent = new Intent();
        intent.putExtra("faceImage",base64);
        setResult(RESULT_OK,intent);

        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

}
