package com.mitara.smengine.files;

/** Retrieves FileHandles to the various storage types. */
public interface Files {
    /**
     * Indicates whether the sdcard is available on this device.
     * @return whether the sdcard is available. */
    public boolean isExternalStorageAvailable();

    /**
     * Indicates whether the local storage is available on this device.
     * @return whether the local storage is available. */
    public boolean isLocalStorageAvailable();

    /**
     * Returns a handle representing a file or directory.
     * @param type Determines how the path is resolved.
     * @see FileType */
    public FileHandle getFileHandle(String path, byte type);

    /**
     * Convenience method that returns a {@link FileType#Classpath} file handle.
     * @see FileType */
    public FileHandle classpath(String path);

    /**
     * Convenience method that returns a {@link FileType#Internal} file handle.
     * @see FileType */
    public FileHandle internal(String path);

    /**
     * Convenience method that returns a {@link FileType#External} file handle.
     * @see FileType */
    public FileHandle external(String path);

    /**
     * Convenience method that returns a {@link FileType#Absolute} file handle.
     * @see FileType */
    public FileHandle absolute(String path);

    /**
     * Convenience method that returns a {@link FileType#Local} file handle.
     * @see FileType */
    public FileHandle local(String path);

    /**
     * Returns the external storage path.
     * @return the external storage path */
    public String getExternalStoragePath();

    /**
     * @return the local storage path
     */
    public String getLocalStoragePath();
}
