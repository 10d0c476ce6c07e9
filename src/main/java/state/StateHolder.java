package state;

/** Holds one value, empty at first. */
public final class StateHolder {
    public Object value;

    public StateHolder(int kind, boolean flag) {
    }
}
