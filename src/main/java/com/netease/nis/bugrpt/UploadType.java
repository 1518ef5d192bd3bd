/*
 * Upload kinds passed to CrashUploader.upload; CRASH posts to the crash path, START_UP to the
 * start-up path.
 */
package com.netease.nis.bugrpt;

/**
 * The kinds of upload, 1-based: CrashUploader.upload subtracts 1 to index UploadTypeMapper.indexes.
 */
public final class UploadType {
    public static final int CRASH = 1;
    public static final int START_UP = 2;
}
