/*
 * Hands ButtonStyleBase a loader key and four drawables, and overrides its two bind hooks so the
 * label shows a camera icon and the icon shows the send drawable also passed last.
 */
package com.elvinix.partychat.imageconfig

import android.widget.ImageView
import com.elvinix.partychat.R
import jp.bralevio.android.core.animation.ButtonStyleBase

class ChatImageConfig : ButtonStyleBase(
    "image_loader",
    R.drawable.my_img_chat_image_opened,
    R.drawable.my_img_chat_image_normal,
    R.drawable.my_img_chat_image_done,
    R.drawable.my_ic_send
) {
    override fun bindLabel(button: ImageView) {
        button.setImageResource(R.drawable.my_ic_camera)
    }

    override fun bindIcon(button: ImageView) {
        button.setImageResource(R.drawable.my_ic_send)
    }
}
