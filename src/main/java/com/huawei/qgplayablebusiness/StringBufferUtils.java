package com.huawei.qgplayablebusiness;

/**
 * String Buffer Utils
 */
public final class StringBufferUtils {
    /**
     * appendToBuffers
     * @param sb1 stringBuffer
     * @param oldId string
     * @param inst char
     * @param sb2 stringBuffer
     * @param instId string
     * @return stringBuffer
     */
    public static StringBuffer appendToBuffers(StringBuffer sb1, String oldId, char inst,
            StringBuffer sb2, String instId) {
        // Both buffers are changed in place; only sb2 is returned, so sb1's changes are seen
        // through the caller's reference.
        sb1.append(oldId);
        sb1.append(inst);
        sb2.append(instId);
        return sb2;
    }
}
