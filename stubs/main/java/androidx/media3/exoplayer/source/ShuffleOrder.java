package androidx.media3.exoplayer.source;

/** Stand-in for the media engine's ShuffleOrder. */
public interface ShuffleOrder {
    /** Stand-in for its default shuffle order: the order, and each index's place in it. */
    final class DefaultShuffleOrder implements ShuffleOrder {
        public final int[] shuffled;
        public final int[] indexInShuffled;

        public DefaultShuffleOrder(int[] order) {
            shuffled = order.clone();
            indexInShuffled = new int[order.length];
            for (int i = 0; i < order.length; i++) {
                indexInShuffled[order[i]] = i;
            }
        }
    }
}
