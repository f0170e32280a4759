/*
 * Stateless singleton value; the private constructor keeps instance the only object.
 */
package cast.framework.ipc;

public final class EmptyValue {

	public static final EmptyValue instance = new EmptyValue();

	private EmptyValue() {
		super();
	}

}
