/*
 * Applies bitmaps held by a RichPushView to its views on this handler's thread: message 0 sets the
 * icon and message 1 the large image. Other codes, and missing views or bitmaps, do nothing.
 */
package cn.jpush.android.data;

import android.os.Handler;
import android.os.Message;

final class UpdateHandler extends Handler {

    UpdateHandler(RichPushView _parent) {
        owner = _parent;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 0) {
            if (owner.iconView != null && owner.iconBitmap != null) {
                owner.iconView.setImageBitmap(owner.iconBitmap);
            }
        } else if (msg.what == 1 && owner.imageView != null && owner.photoBitmap != null) {
            owner.imageView.setImageBitmap(owner.photoBitmap);
        }
    }

    final RichPushView owner;
}
