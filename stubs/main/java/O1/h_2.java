package O1;

/** Stand-in for the Flutter embedding's EventSink: a sends one event. */
public interface h_2 {
    void a(Object event);
}
