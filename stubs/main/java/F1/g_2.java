package F1;

/** Stand-in for the Flutter embedding's binary reply: receives one envelope, or null for not implemented. */
public interface g_2 {
    void a(Object envelope);
}
