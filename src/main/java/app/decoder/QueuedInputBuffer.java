package app.decoder;

import androidx.media3.extractor.text.SubtitleInputBuffer;

/** A queued decoder input buffer, ordered by time, then by its queueing sequence. */
public final class QueuedInputBuffer extends SubtitleInputBuffer implements Comparable<QueuedInputBuffer> {
    public long sequence;

    public QueuedInputBuffer(int mode) {
    }

    @Override
    public int compareTo(QueuedInputBuffer other) {
        int byTime = Long.compare(timeUs, other.timeUs);
        return byTime != 0 ? byTime : Long.compare(sequence, other.sequence);
    }
}
