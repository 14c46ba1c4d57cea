package com.mitara.smengine.files;

/** Describes how a path for a {@link FileHandle} is resolved to a full absolute path. */
public class FileType {
    /**
     * Byte constants passed as the type argument of Files.getFileHandle.
     */
    public static final byte Classpath = 0;
    public static final byte Internal = 1;
    public static final byte External = 2;
    public static final byte Absolute = 3;
    public static final byte Local = 4;
}
