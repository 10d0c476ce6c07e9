package app.decoder;

/** A queued decoder input buffer, ordered by time, then by its queueing sequence u. */
public final class QueuedInputBuffer extends M0.i_2 implements Comparable<QueuedInputBuffer> {
    public long u;

    public QueuedInputBuffer(int mode) {
    }

    @Override
    public int compareTo(QueuedInputBuffer other) {
        int byTime = Long.compare(q, other.q);
        return byTime != 0 ? byTime : Long.compare(u, other.u);
    }
}
