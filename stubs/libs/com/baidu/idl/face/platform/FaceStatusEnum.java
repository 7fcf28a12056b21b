// Stand-in for the Baidu face liveness SDK enum com.baidu.idl.face.platform.FaceStatusEnum: the
// states a face detection / liveness check reports.
package com.baidu.idl.face.platform;

public enum FaceStatusEnum {
    OK, Detect_NoFace, Detect_FacePointOut, Detect_PoorIllumintion, Detect_ImageBlured,
    Liveness_Eye, Liveness_Mouth, Liveness_HeadUp, Liveness_HeadDown, Liveness_HeadLeft,
    Liveness_HeadRight, Liveness_HeadLeftRight, Liveness_OK, Liveness_Completion,
    Error_Timeout, Error_DetectTimeout, Error_LivenessTimeout
}
