package E1;

import com.google.common.collect.ImmutableList;

/**
 * Stand-in for the media engine's media period queue tracker: b is the queue, e_3 its head, f the
 * reading period, d the playing period, and h(timeline) takes a new timeline.
 */
public final class e_2 {
    public final O.T_2 a = new O.T_2();
    public Object b = ImmutableList.of();
    public h0.D_2 d;
    public Object e_3;
    public h0.D_2 f;
    public O.V_2 timeline;

    /** The playing period: the head of the queue, or null for an empty queue. */
    public static h0.D_2 d(O.h_2 player, ImmutableList queue, h0.D_2 head, O.T_2 period) {
        return queue.isEmpty() ? null : head;
    }

    public void h(O.V_2 timeline) {
        this.timeline = timeline;
    }
}
