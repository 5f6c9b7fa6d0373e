package cn.jpush.android.data;

/**
 * Handed to RichPushView by its caller and passed on to the web page's client and script interface.
 */
public interface RichPushCallback {
}
