/*
 * An unchecked exception that carries a failure as its cause.
 */
package gram.util;

public class GramRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 123;

    public GramRuntimeException(Throwable cause) {
        super(cause);
    }
}
