package M0;

/**
 * Stand-in for the media engine's decoder output buffer: m is its time, o the decoded output, p
 * the subsample offset, r its owner, which takes it back on release.
 */
public class c_2 extends U.f_2 {
    public long m;
    public A1.k_2 o;
    public long p;
    public D1.A_2 r;

    public void release() {
        r.a(this);
    }
}
