/*
 * Holds one compiled hashtag regex, shared because a Java Pattern is immutable and safe across
 * threads.
 */
package tokenizer

import java.util.regex.Pattern

object TokenPatterns {
    /** '#' at the start or after white space, then the tag up to the next white space or '#'. */
    val HASHTAG: Pattern = Pattern.compile("(?<!\\S)#[^\\s#]+")
}
