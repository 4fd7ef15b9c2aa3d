/*
 * An empty Serializable base class with a fixed serialVersionUID, adding no fields or methods of
 * its own.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;

/**
 * The base of the value objects a reply is read into (OrderListVO); they travel in handler maps.
 */
public class ValueObject implements Serializable {

	private static final long serialVersionUID = 1L;
}
