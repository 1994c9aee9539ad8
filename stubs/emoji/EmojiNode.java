// Replaces a node of an outside emoji library's trie; Java, so that `data` may be read as null and passed on as non-null.
package emoji;

import android.util.SparseArray;

public class EmojiNode {
    /** The next nodes by code point; null while there are none. */
    public SparseArray<EmojiNode> children;
    /** The emoji of the sequence that ends here, or null. */
    public EmojiRasterizer data;
}
