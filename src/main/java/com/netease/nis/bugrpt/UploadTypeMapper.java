/*
 * A one-field lookup table read by CrashUploader.upload.
 */
package com.netease.nis.bugrpt;

/**
 * Maps each UploadType, less 1, to the index that CrashUploader.upload switches on: 2 is the
 * start-up endpoint, any other the crash endpoint.
 */
final class UploadTypeMapper {
    /**
     * Worked: START_UP (2) gives indexes[1] = 2, the start-up endpoint; CRASH (1) gives indexes[0]
     * = 1.
     */
    static final int[] indexes = {1, 2};
}
