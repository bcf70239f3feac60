package vn.os.remotehd.v2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "vn.os.remotehd.v2";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "karaoke";
    public static final int VERSION_CODE = 38;
    public static final String VERSION_NAME = "4.4.8";
}
