package O1;

import java.util.Arrays;
import java.util.Collections;

/** Stand-in for the standard method codec: a success is [result], an error [code, message, details]. */
public final class k_2 implements p_2 {
    public static final k_2 a_3 = new k_2();

    @Override
    public Object a(Object result) {
        return Collections.singletonList(result);
    }

    @Override
    public Object c(String errorCode, String errorMessage, Object errorDetails) {
        return Arrays.asList(errorCode, errorMessage, errorDetails);
    }
}
