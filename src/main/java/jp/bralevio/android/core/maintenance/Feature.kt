/*
 * Three fixed entries; covering another feature means adding an entry with its server path prefix.
 */
package jp.bralevio.android.core.maintenance

/**
 * A feature the server can put under maintenance. [path] is what the server lists in
 * maintenance_features; requests whose path starts with it are blocked.
 */
enum class Feature(val path: String) {
    Post("v3/posts/new"),
    Chat("v3/chat_rooms"),
    Call("v1/calls"),
}
