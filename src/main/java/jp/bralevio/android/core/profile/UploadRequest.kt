/*
 * Pairs a local file path with an upload type that carries a path string and a size.
 */
package jp.bralevio.android.core.profile

import jp.bralevio.common.view.Size

class UploadRequest(val filePath: String, val type: UploadRequest.UploadType) {

    /**
     * Post, chat message and report all use 450×450; only the avatar uses 200×200.
     */
    enum class UploadType(val path: String, val size: Size) {
        Post("post", Size(450, 450)),
        ChatMessage("chat_message", Size(450, 450)),
        Report("report", Size(450, 450)),
        UserAvatar("user_avatar", Size(200, 200));
    }
}
