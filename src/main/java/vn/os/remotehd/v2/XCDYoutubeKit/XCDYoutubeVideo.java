/*
 * Empty class with no fields or methods, so it carries no behavior.
 */
package vn.os.remotehd.v2.XCDYoutubeKit;

public class XCDYoutubeVideo {
}
