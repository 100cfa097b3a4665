// Stand-in for the Baidu face SDK's FaceStatusNewEnum: how a detection or liveness check ended.
package com.baidu.idl.face.platform;

public enum FaceStatusNewEnum {
    OK, DetectRemindCodeTimeout
}
