package O1;

/** Stand-in for the Flutter embedding's StreamHandler: f is onListen. */
public interface i_2 {
    void f(h_2 sink);

    void onCancel();
}
